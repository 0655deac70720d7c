package com.cynefen.msgcenter.model;

import com.cynefen.im.model.Message2;
import com.google.gson.annotations.SerializedName;

import app.recycler.TimeAgoFormatter;
import model.FalaUserInfo;

/**
 * One entry of the message center. Notices from the platform's sessions are the JSON body of an
 * IM message: {"type", "created_at" (seconds), "user", "video", "title", "content", "comment_id",
 * "reply_id", "reply_type"}, each kind reading the keys it needs; the IM message is kept with it.
 */
public class BaseMsg {
    @SerializedName("type")
    protected int type;
    @SerializedName("created_at")
    protected long createdAt;
    @SerializedName("user")
    protected FalaUserInfo user;
    protected transient Message2 message;

    public int getType() {
        return type;
    }

    public String getCreateTime() {
        return TimeAgoFormatter.formatTimeAgo(String.valueOf(createdAt));
    }

    /**
     * The IM message this entry came from; deleting it removes the entry for good.
     */
    public Message2 getMessage() {
        return message;
    }

    /**
     * Without its own "created_at" the entry takes the IM message's time.
     */
    public void setMessage(Message2 message) {
        this.message = message;
        if (createdAt == 0 && message != null) {
            createdAt = message.getTimestamp();
        }
    }

    public String getUserId() {
        return user != null ? user.getUserId() : null;
    }

    public String getNickname() {
        return user != null ? user.getNickname() : null;
    }

    public String getAvatar() {
        return user != null ? user.getAvatar() : null;
    }
}
