/*
 * Declares what the detail views can ask of their presenter: loading and paging of videos,
 * comments and replies, praise and follow actions, comment input, navigation and playback events.
 * It is also a LifecycleProvider of DetailState, which VideoDetailApi uses to end its requests.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.app.Activity;
import android.view.View;

import com.trello.rxlifecycle.LifecycleProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import model.Comment;
import model.Reply;
import model.Video;

public interface VideoDetailPresenter extends LifecycleProvider<VideoDetailPresenter.DetailState> {

    /**
     * Values passed to openCommentInput. The YouTube view passes TYPE_COMMENT from the comment box
     * and TYPE_REPLY from the reply header.
     */
    int TYPE_COMMENT = 1;
    int TYPE_REPLY = 2;
    int TYPE_OTHER = 3;

    /**
     * Source-only marker for int parameters that take one of the TYPE_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType {}

    /**
     * Events emitted through the LifecycleProvider. Requests end at DESTROY, and reply loading
     * ends already at DETAIL_DISMISS.
     */
    enum DetailState {
        INIT, CREATE, DETAIL_SHOW, DETAIL_DISMISS, DESTROY
    }

    Activity getActivity();

    void onAttach();

    void onDetach();

    void onViewReady();

    void loadVideos(boolean append);

    void loadComments(boolean append);

    void refreshVideos();

    void openCommentInput(@ActionType int type);

    boolean hasNextPage();

    boolean isLoggedIn();

    void onViewSelected(View view, boolean actionDown);

    void onPlayStateChanged(boolean playing);

    void onCommentReplyTo(Comment comment, String user);

    void onCommentPraise(Comment comment);

    void onReplyPraise(Reply reply);

    void onVideoPraise(Video video);

    void onFollowChanged(boolean followed);

    void onVideoClicked(Video video);

    void onCommentClicked(Comment comment);

    void onReplyClicked(Reply reply);

    void onReplyToReply(Reply reply, String user);

    void onCopyText(String text);

    void onShareUrl(String shareUrl);

    void onUrlClicked(String url);

    void praiseComment(int commentId);

    void praiseReply(int commentId, int replyId);

    void onCloseDetail();

    void onBack();

    void onPause();

    void onCommentDelete(Comment comment);

    void onReplyDelete(Reply reply);


    void onReplay();

    void playNextVideo();

    void onShow();

    void onResume();

    void onPraiseSuccess();

    void onCommentSuccess();

    void onVideoLoaded();

    void onPraiseToggle();

}
