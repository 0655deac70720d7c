/*
 * Outcome callback: plain success, an error code and description, or success carrying an id.
 */
package com.cynefen.im.callback;

public interface ResultCallback {
    void onSuccess();

    void onError(int code, String desc);

    void onIdSuccess(String id);
}
