package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One stored search entry. userId is the searcher. createTime is kept as the string the server
 * sends.
 */
@Keep
public class SearchHistory {

    /**
     * id	        string	唯一id
     * user_id	    string	搜索者id
     * keyword	    string	搜索关键词
     * create_time	        搜索时间
     */

    @SerializedName("id")
    public String id;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("create_time")
    public String createTime;
}
