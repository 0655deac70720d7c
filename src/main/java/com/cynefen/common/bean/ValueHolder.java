package com.cynefen.common.bean;

/**
 * One page of a paged list: its items, the cursor of the next page, and whether more follow.
 */
public class ValueHolder<T> {
    private final T value;
    private final String text;
    private final boolean flag;

    public ValueHolder(T value, String text, boolean flag) {
        this.value = value;
        this.text = text;
        this.flag = flag;
    }

    public T getValue() {
        return value;
    }

    /** The cursor of the next page. */
    public String getText() {
        return text;
    }

    /** Whether more pages follow. */
    public boolean isFlag() {
        return flag;
    }
}
