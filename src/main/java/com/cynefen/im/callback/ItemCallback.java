/*
 * Single-method callback that passes one Emoticon item back to the caller.
 */
package com.cynefen.im.callback;

import com.cynefen.im.model.Emoticon;

public interface ItemCallback {
    void onItem(Emoticon emoticon);
}
