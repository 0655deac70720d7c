/*
 * Completion callback that reports either completion or an error code and description.
 */
package com.cynefen.im.callback;

public interface SimpleCallback {
    void onComplete();

    void onError(int code, String desc);
}
