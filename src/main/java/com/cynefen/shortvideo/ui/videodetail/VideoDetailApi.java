/*
 * Wraps the video, comment and reply endpoints of VideoRepository's service as Rx subscriptions
 * for the detail screen. Each call builds the same chain: default schedulers, then mapping of
 * errors to the app's exception type, then binding to an event of the stored lifecycle provider,
 * and finally subscribing the caller's ApiObserver. Most requests stop at DESTROY, while reply
 * paging stops at DETAIL_DISMISS. The returned Subscription lets a caller cancel a request
 * earlier.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.text.TextUtils;

import java.util.List;

import model.Comment;
import model.Reply;
import model.ReplyMsg;
import model.Video;

import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model2.ApiResponse;
import com.cynefen.shortvideo.api.VideoRepository;
import com.trello.rxlifecycle.LifecycleProvider;

import rx.Subscription;

/**
 * 视频详情相关的网络API，统一保存在这里方便复用<br/>
 * NOTE : 所有请求都需要经由 compose 声明自动销毁创建时传入的 lifecycle<br/>
 */
public class VideoDetailApi {

    /**
     * Read each time a chain is built, so a provider swapped in with setLifecycle governs only
     * requests started afterwards. It must be non-null before any request is made.
     */
    private LifecycleProvider<VideoDetailPresenter.DetailState> lifecycle;

    public VideoDetailApi(LifecycleProvider<VideoDetailPresenter.DetailState> lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setLifecycle(LifecycleProvider<VideoDetailPresenter.DetailState> lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Subscription getVideoDetail(String videoId, ApiObserver<Video> observer) {
        // Binding comes after the scheduler and error transformers, so the lifecycle cut also
        // covers mapped errors. Once DESTROY is emitted the observer gets no further items.
        return VideoRepository.getService().getVideo(videoId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription getVideoList(String videoId, ApiObserver<List<Video>> observer) {
        // Recommended videos are keyed by the current video's id.
        return VideoRepository.getService().getRecommendVideos(videoId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    /**
     * Likes the video. The praise endpoint takes no trace id, so traceId is not sent.
     */
    public Subscription likeVideo(String videoId, String traceId, ApiObserver<Void> observer) {
        // The chain matches the other calls; only videoId reaches the service.
        return VideoRepository.getService().praiseVideo(videoId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription unlikeVideo(String videoId, String traceId, ApiObserver<Void> observer) {
        // Counterpart of likeVideo; traceId is likewise not sent.
        return VideoRepository.getService().unpraiseVideo(videoId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    /**
     * Adds the video to the favorites; uid carries the trace id.
     */
    public Subscription praiseVideo(String videoId, String uid, ApiObserver<Void> observer) {
        // An empty or null uid is sent as the string "0", so the endpoint always receives a value.
        // unpraiseVideo applies the same substitution.
        uid = TextUtils.isEmpty(uid) ? "0" : uid;
        return VideoRepository.getService().addFavorite(videoId, uid)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription unpraiseVideo(String videoId, String uid, ApiObserver<Void> observer) {
        uid = TextUtils.isEmpty(uid) ? "0" : uid;
        return VideoRepository.getService().removeFavorite(videoId, uid)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription praiseComment(String videoId, int type, ApiObserver<Void> observer) {
        // Forwards videoId and type as given. Unlike praiseReply, this call carries no action
        // argument.
        return VideoRepository.getService().praiseComment(videoId, type)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription praiseReply(String replyId, int type, int action, ApiObserver<Void> observer) {
        return VideoRepository.getService().praiseReply(replyId, type, action)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription getComments(String videoId, int page, int pageSize, ApiObserver<ApiResponse<List<Comment>>> observer) {
        // page and pageSize pass through unchanged. The observer gets the whole ApiResponse rather
        // than only the list, so it can read more than the items.
        return VideoRepository.getService().getComments(videoId, page, pageSize)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription getReplies(String topCommentId, int sortType, int page, int pageSize, ApiObserver<ApiResponse<List<Reply>>> observer) {
        // Unlike the other requests, this one is bound to DETAIL_DISMISS. Reply paging therefore
        // stops as soon as the presenter reports the detail dismissed, not only at DESTROY.
        return VideoRepository.getService().getReplies(topCommentId, sortType, page, pageSize)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DETAIL_DISMISS))
                .subscribe(observer);
    }

    public Subscription addComment(Comment comment, ApiObserver<Comment> observer) {
        // The comment's own videoId selects the target, so the Comment must be non-null with
        // videoId set. The whole object is also passed to the service.
        return VideoRepository.getService().postComment(comment.videoId, comment)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription reportVideo(int videoId, int reason, ApiObserver<Void> observer) {
        // Both ints are turned into decimal strings before they reach the service call.
        return VideoRepository.getService().reportVideo(String.valueOf(videoId), String.valueOf(reason))
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription addReply(ReplyMsg msg, String uid, int type, String token, ApiObserver<Reply> observer) {
        // msg, uid, type and token pass through untouched. Unlike the favorite calls, an empty uid
        // is not replaced here.
        return VideoRepository.getService().postReply(msg, uid, type, token)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription deleteComment(int videoId, int commentId, ApiObserver<Void> observer) {
        // The item is addressed by its full chain of ids: video, then comment, and for deleteReply
        // also the reply.
        return VideoRepository.getService().deleteComment(videoId, commentId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

    public Subscription deleteReply(int videoId, int commentId, int replyId, ApiObserver<Void> observer) {
        return VideoRepository.getService().deleteReply(videoId, commentId, replyId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(lifecycle.bindUntilEvent(VideoDetailPresenter.DetailState.DESTROY))
                .subscribe(observer);
    }

}
