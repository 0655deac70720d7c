/*
 * Holds one comment read by Gson: its author, content, counts, relationship flags and a list of
 * replies. The string getters turn the raw time and counts into display text through
 * TimeAgoFormatter and DisplayUtils.
 */
package model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import app.recycler.DisplayUtils;
import app.recycler.TimeAgoFormatter;

import java.util.List;

@Keep
public class Comment {

    @SerializedName("user")
    public FalaUserInfo user;
    @SerializedName("id")
    public int id;
    @SerializedName("video_id")
    public String videoId;
    @SerializedName("praise_count")
    public long praiseCount;
    @SerializedName("content")
    public String content;
    @SerializedName("created_at")
    public long createTime;
    /**
     * reply_count and author_reply_count are separate server counts; neither is computed from the
     * replies list.
     */
    @SerializedName("reply_count")
    public long replyCount;
    @SerializedName("relationship")
    public Relationship relationship;
    @SerializedName("trace_id")
    public String traceId;
    @SerializedName("is_author")
    public int isAuthor;
    @SerializedName("author_reply_count")
    public long authorReplyCount;
    /**
     * Holds only the replies present in the JSON, which may be fewer than replyCount.
     */
    @SerializedName("replies")
    public List<Reply> replies;

    public String getCreateTimeStr() {
        // The raw created_at number is passed to the formatter as its decimal string.
        return TimeAgoFormatter.formatTimeAgo(String.valueOf(createTime));
    }

    public String getPraiseCountStr() {
        return DisplayUtils.formatCount(praiseCount);
    }

    public String getReplyCountStr() {
        return DisplayUtils.formatCount(replyCount);
    }

    public String getAuthorReplyCountStr() {
        return DisplayUtils.formatCount(authorReplyCount);
    }
}
