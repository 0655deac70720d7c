package com.cynefen.msgcenter.session.event;

/**
 * Posted when a message-center conversation (a session name or a chat peer) got a message or was
 * marked read, so unread marks can be shown again.
 */
public class TagEvent {
    private final String tag;

    public TagEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
