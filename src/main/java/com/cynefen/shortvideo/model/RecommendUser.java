package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Wire id maps to userId. The three counts are primitive longs, so a missing key reads as 0.
 */
@Keep
public class RecommendUser {

    /**
     * id	        string	用户id
     * nickname	    string	用户昵称
     * description	string	用户简介
     * avatar	    string	用户头像地址
     * video_count	long	用户发布的视频数量
     * follow_count	long	用户关注数量
     * fans_count	long	用户粉丝数量
     */

    @SerializedName("id")
    public String userId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("description")
    public String description;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("video_count")
    public long videoCount;
    @SerializedName("follow_count")
    public long followCount;
    @SerializedName("fans_count")
    public long fansCount;
}
