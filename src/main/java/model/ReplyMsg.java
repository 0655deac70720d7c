package model;

import com.google.gson.annotations.SerializedName;

/**
 * A reply to post: its text and the reply it answers (none for a reply to the comment).
 */
public class ReplyMsg {
    @SerializedName("content")
    private String content;
    @SerializedName("reply_id")
    private int replyId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }
}
