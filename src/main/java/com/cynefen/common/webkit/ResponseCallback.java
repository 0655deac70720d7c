package com.cynefen.common.webkit;

/**
 * The response callback of javascript message.
 */
public interface ResponseCallback {
    /**
     * Receives the reply payload for one message.
     */
    void onResponse(String data);
}
