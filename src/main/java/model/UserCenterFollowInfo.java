/*
 * Holds one follow list entry: its create time, the relationship flags and the user.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UserCenterFollowInfo {

        @SerializedName("create_time")
        public String createTime;

        @SerializedName("relationship")
        public Relationship fanUserRelationship;

        /**
         * Created up front, so a missing "user" key leaves an empty FalaUserInfo instead of null.
         */
        @SerializedName("user")
        public FalaUserInfo user = new FalaUserInfo();

        public boolean isHintDate;
}
