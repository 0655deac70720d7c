/*
 * Adds to the base entry the notice text, read from the JSON "content" key.
 */
package com.cynefen.msgcenter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Someone started following the user.
 */
public class FocusMsg extends BaseMsg {
    @SerializedName("content")
    private String describe;

    public String getDescribe() {
        return describe;
    }
}
