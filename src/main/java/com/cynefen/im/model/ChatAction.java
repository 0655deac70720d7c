package com.cynefen.im.model;

/**
 * One tagged range of a tip message's text, such as a face tag: the tag text and where it sits.
 * end is exclusive and equals start plus length.
 */
public class ChatAction {
    private String tag;
    private int start;
    private int length;
    private int end;

    public ChatAction(String tag, int start, int length, int end) {
        this.tag = tag;
        this.start = start;
        this.length = length;
        this.end = end;
    }

    public String getTag() {
        return tag;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
