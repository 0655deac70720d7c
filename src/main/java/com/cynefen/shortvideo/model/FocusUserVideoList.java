/*
 * Holds one page of videos from followed users as parsed from JSON; lastId is the value sent to
 * fetch the next page.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import model.Video;

/**
 * 关注用户的最新视频列表
 */
@Keep
public class FocusUserVideoList {

    /**
     * last_create_time	        当前次拉取返回的数据中创建时间最早的一个
     * last_id	            string	可用作下次拉取获取下一页列表的参数
     * has_more	                是否还有更多数据
     * data	            list	关注用户的视频内容
     */

    @SerializedName("last_create_time")
    public String lastCreateTime;
    @SerializedName("last_id")
    public String lastId;
    @SerializedName("has_more")
    public String hasMore;
    /**
     * Starts as an empty list, so it is non-null when the key is missing.
     */
    @SerializedName("data")
    public List<Video> videoList = new ArrayList<>();

    /**
     * Only the exact string "1" counts as more; "true", "0" or null all give false.
     */
    public boolean getHasMore() {
        return "1".equals(hasMore);
    }
}
