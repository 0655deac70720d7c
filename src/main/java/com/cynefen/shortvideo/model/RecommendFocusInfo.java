/*
 * Holds one recommended user together with their relationship, their videos and the time of their
 * latest post, as read from JSON.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import model.Relationship;
import model.Video;

@Keep
public class RecommendFocusInfo {

    /**
     * user	        obj	用户信息
     * relationship	obj	用户关系信息
     * video	    list	该用户的视频信息
     * latest_create_time	该用户视频最新发布时间
     */

    @SerializedName("user")
    public RecommendUser recommendUser;
    @SerializedName("relationship")
    public Relationship relationship;
    /**
     * The JSON key is singular but holds a list; it stays an empty list when the key is absent.
     */
    @SerializedName("video")
    public List<Video> videos = new ArrayList<>();
    @SerializedName("latest_create_time")
    public String latestCreateTime;
}
