package com.cynefen.msgcenter.model;

import com.cynefen.common.util.PrefUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.media.ServiceHolder;
import model.Reply;
import model.Video;

/**
 * Someone commented on the user's video ("reply_type" other than "2") or replied to the user's
 * comment ("2", with "reply_id"). The user's own replies to it are kept on the device, under the
 * key the list saves them with: user id, video id, comment id and message id joined.
 */
public class CommentMsg extends BaseMsg {
    @SerializedName("video")
    private Video video;
    @SerializedName("content")
    private String describe;
    @SerializedName("comment_id")
    private String commentId;
    @SerializedName("reply_id")
    private String replyId;
    @SerializedName("reply_type")
    private String replyType;
    private transient List<Reply> replyList;

    public Video getVideo() {
        return video;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyType() {
        return replyType;
    }

    public List<Reply> getReplyList() {
        if (replyList == null) {
            String key = ServiceHolder.INSTANCE.getUserService().getUserId() + (video != null ? video.id : null)
                    + commentId + (message != null ? message.getMsgId() : null);
            replyList = PrefUtils.getObjectByType(key, new TypeToken<List<Reply>>() {
            }.getType(), new ArrayList<Reply>());
        }
        return replyList;
    }

    public void addReply(Reply reply) {
        getReplyList().add(reply);
    }
}
