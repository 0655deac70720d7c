/*
 * Callback that returns either a text result or a failure code and description.
 */
package com.cynefen.im.callback;

public interface TextCallback {
    void onText(String s);

    void onFailure(int code, String desc);
}
