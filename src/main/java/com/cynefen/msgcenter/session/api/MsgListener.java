package com.cynefen.msgcenter.session.api;

import com.cynefen.msgcenter.model.BaseMsg;

/**
 * Hears each new message-center entry as it arrives.
 */
public interface MsgListener {
    void onMessage(BaseMsg msg);
}
