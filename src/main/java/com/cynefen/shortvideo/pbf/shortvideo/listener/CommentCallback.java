/*
 * Interface through which the comment UI hands user actions to its host: submitting a comment or a
 * reply by comment id (optionally with a reply id), refreshing, and selecting or deleting comments
 * and replies.
 */
package com.cynefen.shortvideo.pbf.shortvideo.listener;

import model.Comment;
import model.Reply;

/**
 * 说明：评论交互的对外回调接口，所有的评论交互都回调此接口
 */

public interface CommentCallback {
    void onSubmitReply(String replyContent, int commentID);

    void onSubmitReplyPaged(String replyContent, int commentID, int replyID);

    void onSubmitText(String commentContent);

    void onRefresh();

    void onCommentSelected(Comment comment);

    void onReplySelected(Reply reply);

    void onDeleteText(String content);

    void onCommentDeleted(Comment comment);
}
