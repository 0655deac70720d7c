package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's feedback: text, the URLs of uploaded pictures, and how to reach the user.
 */
public class FeedbackInfo {
    @SerializedName("content")
    private final String content;
    @SerializedName("images")
    private final List<String> images;
    @SerializedName("contact")
    private final String contact;

    public FeedbackInfo(String content, List<String> images, String contact) {
        this.content = content;
        this.images = images;
        this.contact = contact;
    }
}
