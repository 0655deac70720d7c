/*
 * Single-method callback that delivers a SpanInfo for a conversation.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.SpanInfo;

public interface ConversationCallback {
    void onConversation(SpanInfo spanInfo);
}
