/*
 * Contract between the presenter and a detail view. The presenter pushes the video, recommended
 * videos, comments, replies and counters in, and reads back playback state, the player callback
 * and the containers.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.player.PlayerManager;

import java.util.List;

import model.Comment;
import model.Reply;
import model.Video;

public interface VideoDetailUi {

    void setVideo(Video video);
    /**
     * The YouTube view treats the second flag as "no more videos" and, when it is set, leaves its
     * list unchanged.
     */
    void appendVideos(List<Video> videos, boolean clear);
    void setComments(List<Comment> comments, boolean append, boolean isError, boolean hasNextPage);
    void setReplies(Comment parentComment, List<Reply> replies, boolean append, boolean isError, boolean hasNextPage);

    void hide();
    void showDetail(boolean scrollToComment);
    void showAnimated(int dx, int dy, int duration, boolean scrollToComment);
    void setNextInfo(Video nextInfo);
    void setLoading(boolean visible);
    void setCommentEnabled(boolean enabled);
    void setCommentCount(long commentCount);
    void markUpCommented();
    void setPresenter(VideoDetailPresenter preseter);
    void closeReplies();

    void reset();

    void setPraised(boolean praised);

    boolean isVideoPlaying();

    /**
     * May be null in views that do not play through PlayerManager, as in the YouTube view.
     */
    PlayerManager.PlayerCallback getCallBack();

    ViewGroup getContainer();

    View getView();

    boolean isDrawerOpen();


}
