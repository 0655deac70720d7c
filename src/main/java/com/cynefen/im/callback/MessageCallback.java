/*
 * Single-method callback for one Message2; ChatConversation.fetchLastMessage passes null when it
 * finds none.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Message2;

public interface MessageCallback {
    void onMessage(Message2 message);
}
