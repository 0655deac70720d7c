/*
 * Outcome callback for marking messages read; ChatConversation.markRead forwards the SDK's success
 * or error.
 */
package com.cynefen.im.callback;

public interface ReadCallback {
    void onSuccess();

    void onError(int code, String desc);
}
