/*
 * Single-method interface that handles one Message2 passed to it.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Message2;

public interface MessageHandler {
    void handle(Message2 message);
}
