/*
 * Has the same fields as Reply, but the creation time is read from the JSON key "create_time"
 * rather than "created_at".
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import app.recycler.TimeAgoFormatter;

@Keep
public class ReplyDetail {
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
    /**
     * A payload that has only "created_at" leaves this at 0, and 0 is then what getCreateTime
     * formats.
     */
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("comment_id")
    public int commentId;
    @SerializedName("relationship")
    public Relationship relationship;
    @SerializedName("reply")
    public Reply reply;
    @SerializedName("is_author")
    public int isAuthor;

    public String getCreateTime() {
        return TimeAgoFormatter.formatTimeAgo(String.valueOf(createTime));
    }
}
