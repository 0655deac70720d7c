/*
 * Send lifecycle callback: ChatConversation reports onSending, then success or failure, each with
 * a parsed Message2.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Message2;

public interface SendCallback {
    void onSending(Message2 message);

    void onSendSuccess(Message2 message);

    void onSendFailed(int code, String message, Message2 message2);
}
