/*
 * Adds to the base entry the liked video and a text, read from the JSON "video" and "content"
 * keys.
 */
package com.cynefen.msgcenter.model;

import com.google.gson.annotations.SerializedName;

import model.Video;

/**
 * Someone liked the user's video.
 */
public class PraiseMsg extends BaseMsg {
    @SerializedName("video")
    private Video video;
    @SerializedName("content")
    private String content;

    public Video getVideo() {
        return video;
    }

    public String getContent() {
        return content;
    }
}
