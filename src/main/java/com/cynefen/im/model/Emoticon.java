package com.cynefen.im.model;

/**
 * One face: the tag typed into the text (for example "[smile]"), its image resource and its index
 * in the face set, which is sent with a face element.
 */
public class Emoticon {
    private String text;
    private int resId;
    private int index;

    public Emoticon(String text, int resId, int index) {
        this.text = text;
        this.resId = resId;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }

    public int getIndex() {
        return index;
    }
}
