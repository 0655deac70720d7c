package com.cynefen.msgcenter.model;

import com.google.gson.annotations.SerializedName;

import model.Video;

/**
 * A system notice (type 1), possibly about one of the user's videos.
 */
public class NoticeMsg extends BaseMsg {
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String describe;
    @SerializedName("video")
    private Video video;

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public Video getVideo() {
        return video;
    }
}
