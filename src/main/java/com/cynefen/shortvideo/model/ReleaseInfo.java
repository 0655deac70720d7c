/*
 * Filled only through setters and sent as JSON, with Gson using the names in the annotations as
 * keys. A field can be renamed without changing what is sent, but an annotation cannot.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The body of POST videos: the uploaded video and cover keys, where and under what title.
 */
@Keep
public class ReleaseInfo {
    @SerializedName("video")
    private String video;
    @SerializedName("thumb")
    private String thumb;
    /**
     * The coordinates are sent as strings, so the caller decides how to format them.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("title")
    private String title;

    public void setVideo(String video) {
        this.video = video;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
