package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's feedback: text, the URLs of uploaded pictures, and how to reach the user. The fields
 * are not final: the app's Gson (GsonUtils) leaves final fields out.
 */
public class FeedbackInfo {
    @SerializedName("content")
    private String content;
    @SerializedName("images")
    private List<String> images;
    @SerializedName("contact")
    private String contact;

    public FeedbackInfo(String content, List<String> images, String contact) {
        this.content = content;
        this.images = images;
        this.contact = contact;
    }
}
