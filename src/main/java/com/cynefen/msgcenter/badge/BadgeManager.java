package com.cynefen.msgcenter.badge;

import com.cynefen.msgcenter.session.MsgCenterManager;

/**
 * The unread mark of the message center tab: on while any session or chat holds unread messages.
 */
public class BadgeManager {
    private static final BadgeManager instance = new BadgeManager();

    public static BadgeManager getInstance() {
        return instance;
    }

    public boolean hasUnread() {
        MsgCenterManager manager = MsgCenterManager.getInstance();
        for (String session : MsgCenterManager.SESSIONS) {
            if (manager.hasUnreadMessages(session)) {
                return true;
            }
        }
        return manager.hasUnreadChats();
    }

    /**
     * True while the conversation tag holds unread messages (see MsgCenterManager).
     */
    public boolean hasUnreadMessages(String tag) {
        return MsgCenterManager.getInstance().hasUnreadMessages(tag);
    }

    public void markRead(String tag) {
        MsgCenterManager.getInstance().markRead(tag);
    }
}
