/*
 * Callback that receives the Message2 to send again; VoiceViewHolder calls it from its failure
 * icon.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Message2;

public interface ResendListener {
    void onResend(Message2 message2);
}
