package com.veldatia.fala.model;

import com.google.gson.annotations.SerializedName;

/**
 * The message sent to each new follower automatically.
 */
public class FollowSetAuto {
    @SerializedName("message")
    public String message;
}
