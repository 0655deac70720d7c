/*
 * Single-method callback that delivers an untyped Object result to the caller.
 */
package com.cynefen.im.callback;

public interface ObjectCallback {
    void onResult(Object object);
}
