/*
 * Single-method consumer interface that accepts one Message2 at a time.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Message2;

public interface MessageConsumer {
    void accept(Message2 message);
}
