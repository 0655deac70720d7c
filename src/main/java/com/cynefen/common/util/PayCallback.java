/*
 * Receives progress events, messages and server results from a payment flow.
 */
package com.cynefen.common.util;

import org.json.JSONObject;

public interface PayCallback {
    void onMessage(String msg);

    void onSuccess(JSONObject json);

    void onStart();

    void onFinish();


}
