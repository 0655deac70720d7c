/*
 * Holds a user found by search together with that user's relationship to the logged-in user.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import model.FalaUserInfo;
import model.Relationship;

@Keep
public class SearchUser {

    /**
     * user	        obj	用户信息
     * relationship	obj	登录者与用户的关系
     */

    @SerializedName("user")
    public FalaUserInfo user;
    @SerializedName("relationship")
    public Relationship relationship;
}
