/*
 * Answers every message with a fixed response text when a callback is given, ignoring the data.
 */
package com.cynefen.common.webkit;

/**
 * Default message body handler.
 */
public class DefaultMessageHandler implements MessageHandler {

    String name = "DefaultHandler";

    @Override
    public void handle(String data, ResponseCallback callback) {
        if (callback != null) {
            callback.onResponse("DefaultHandler response data");
        }
    }
}
