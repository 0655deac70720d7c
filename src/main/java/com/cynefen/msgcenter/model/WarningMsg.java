/*
 * Adds a title and a text, read from "title" and "content". DiamondMsg uses these same fields for
 * its own notice.
 */
package com.cynefen.msgcenter.model;

import com.google.gson.annotations.SerializedName;

/**
 * A warning from the platform (type 7).
 */
public class WarningMsg extends BaseMsg {
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String describe;

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }
}
