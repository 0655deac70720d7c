package com.cynefen.common.login;

import com.google.gson.annotations.SerializedName;

/**
 * A user as a sign-in provider gives it: the provider (1 Google, 2 Facebook), the user's id and
 * token there, and the name and picture.
 */
public class UserInfo {
    public static final int GOOGLE = 1;
    public static final int FACEBOOK = 2;

    @SerializedName("open_platform_id")
    public int openPlatformId;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
}
