/*
 * Position of one segment inside TextMessage.plainText as addSegment fills it: start is inclusive,
 * end is start plus length and exclusive, and content keeps the source element.
 */
package com.cynefen.im.model;

public class SpanInfo {
    private int start;
    private int end;
    private int length;
    private MessageElement content;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public MessageElement getContent() {
        return content;
    }

    public void setContent(MessageElement content) {
        this.content = content;
    }
}
