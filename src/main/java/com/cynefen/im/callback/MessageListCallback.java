/*
 * Callback for a loaded list of Message2, or an error code and description.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Message2;

import java.util.List;

public interface MessageListCallback {
    void onMessagesLoaded(List<Message2> messages);

    void onError(int code, String desc);
}
