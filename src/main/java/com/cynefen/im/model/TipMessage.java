/*
 * Tip message whose text grows by appends into one StringBuilder and which collects ChatAction
 * entries; type starts at 2. appendText and appendSegment append the same way, and getContent
 * hands out the live builder, so later appends show in it.
 */
package com.cynefen.im.model;

import java.util.ArrayList;
import java.util.List;

public class TipMessage extends Message2 {

    private int type = 2;
    private StringBuilder content;
    private List<ChatAction> actions;

    public TipMessage() {
        content = new StringBuilder();
        actions = new ArrayList<>();
    }

    public StringBuilder getContent() {
        return content;
    }

    public void appendText(String text) {
        content.append(text);
    }

    public void appendSegment(String text) {
        content.append(text);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addAction(ChatAction action) {
        actions.add(action);
    }

    public List<ChatAction> getActions() {
        return actions;
    }
}
