/*
 * Text message that builds its display text from an original string followed by appended segments,
 * recording one SpanInfo per segment.
 */
package com.cynefen.im.model;

import com.cynefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TextMessage extends Message2 {

    private String originalText;
    private String plainText;
    private int textLength;

    private List<SpanInfo> spanList;

    public TextMessage() {
        spanList = new ArrayList<>();
    }

    public List<SpanInfo> getSpans() {
        return spanList;
    }

    public void addSegment(MessageElement content) {
        String text = content.getText();
        if (!StringUtils.isEmpty(text)) {
            SpanInfo span = new SpanInfo();
            span.setContent(content);
            span.setStart(textLength);
            span.setEnd(textLength + text.length());
            span.setLength(text.length());

            textLength += span.getLength();
            plainText += text;
            spanList.add(span);
        }
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setOriginalText(String text) {
        originalText = text;
        textLength = text.length();
        plainText = originalText;
    }
}
