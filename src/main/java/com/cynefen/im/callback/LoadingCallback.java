/*
 * Two-method callback, onShow and onHide, for toggling a loading state.
 */
package com.cynefen.im.callback;

public interface LoadingCallback {
    void onShow();
    void onHide();
}
