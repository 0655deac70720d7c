/*
 * Holds a text and its MessageElement span list, exposed through getters only.
 */
package com.cynefen.im.model;

import java.util.List;

public class RichTextBody {
    private String text;
    private List<MessageElement> spans;

    public String getText() {
        return text;
    }

    public List<MessageElement> getSpans() {
        return spans;
    }
}
