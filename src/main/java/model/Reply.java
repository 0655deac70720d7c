/*
 * Holds one reply read by Gson, with its author, the comment it belongs to, the reply it answers
 * and relationship flags, and formats its creation time for display.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import app.recycler.TimeAgoFormatter;

@Keep
public class Reply {
    @SerializedName("user")
    public FalaUserInfo user;
    @SerializedName("id")
    public int id;
    @SerializedName("video_id")
    public int videoId;
    @SerializedName("praise_count")
    public long praiseCount;
    @SerializedName("content")
    public String content;
    @SerializedName("created_at")
    public long createTime;
    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("relationship")
    public Relationship relationship;
    /**
     * The reply being answered, read from a nested "reply" object; that reply can hold its own
     * "reply", so replies form a chain.
     */
    @SerializedName("reply")
    public Reply reply;
    @SerializedName("is_author")
    public int isAuthor;

    public String getCreateTime() {
        // createTime goes to the formatter as its decimal string, the same as in Comment.
        return TimeAgoFormatter.formatTimeAgo(String.valueOf(createTime));
    }
}
