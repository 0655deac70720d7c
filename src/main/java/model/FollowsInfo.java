package model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a follow or unfollow: how many users the user now follows.
 */
public class FollowsInfo {
    @SerializedName("follow_count")
    private long followCount;

    public long getFollowCount() {
        return followCount;
    }
}
