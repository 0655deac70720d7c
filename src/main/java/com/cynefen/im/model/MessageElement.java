package com.cynefen.im.model;

/**
 * One span of a rich text body, read from JSON: its text and, for a link, the URL it opens.
 */
public class MessageElement {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
