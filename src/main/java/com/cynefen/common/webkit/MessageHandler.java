package com.cynefen.common.webkit;

/**
 * Handles one message that the page sent to a named handler (or to the default handler).
 */
public interface MessageHandler {
    /**
     * data is the message's payload (JSON text when the page sent an object); callback sends the
     * reply back to the page's own callback.
     */
    void handle(String data, ResponseCallback callback);
}
