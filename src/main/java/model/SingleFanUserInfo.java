/*
 * Gson maps a fan entry here, with the user id, nickname, avatar and create time all kept as
 * strings just as received.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SingleFanUserInfo {

        @SerializedName("create_time")
        public String createTime;

        @SerializedName("id")
        public String userId;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("avatar")
        public String avatar;
}
