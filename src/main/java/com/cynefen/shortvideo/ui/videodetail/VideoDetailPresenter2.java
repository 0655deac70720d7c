/*
 * Runs the short-video detail screen. It layers a detail view over the activity's content frame,
 * loads the video and its comments and replies through VideoDetailApi, and drives the shared
 * PlayerManager along with follow, favorite, like, comment, share and delete actions.
 * onVideoClicked swaps in a new view from the view factory, and show then adds that view to the
 * window, retrying on a 500 ms timer until both a view and the activity exist. Per-video state
 * such as currentVideo, relationship, the paging cursors and the pending handler posts is shared
 * by these calls, and onPause clears it. A BehaviorSubject of DetailState carries the screen's
 * lifecycle so RxLifecycle can end requests bound to it.
 */
package com.cynefen.shortvideo.ui.videodetail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cynefen.net.exception.ApiException;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.base.LifecycleActivity;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.ui.widget.ConfirmDialog;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model2.ApiResponse;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.util.PlaybackCallback;
import com.cynefen.shortvideo.util.SimpleSubscriber;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.widget.VideoMoreDialog;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.OutsideLifecycleException;
import com.trello.rxlifecycle.RxLifecycle;

import app.media.HistoryManager;
import app.media.ServiceHolder;
import app.news.UrlResolver;
import app.recycler.ToastUtils;

import event.FollowChangedEvent;
import event.VideoUpdateEvent;

import widget.CommentInputDialog;
import widget.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.annotation.Nonnull;

import model.Comment;
import model.FollowsInfo;
import model.Relationship;
import model.Reply;
import model.ReplyMsg;
import model.Video;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class VideoDetailPresenter2 implements VideoDetailPresenter {
    private static final String TAG = "com.cynefen.shortvideo.ui.videodetail.e";

    /**
     * Shared slot that only setInstance and clearInstance write; this class never assigns it
     * itself.
     */
    private static VideoDetailPresenter2 instance;

    /**
     * Main-looper handler for the show retries and the delayed fullscreen and playback steps; show
     * and onPause remove every pending callback on it.
     */
    private Handler handler;

    private Activity activity;

    private VideoDetailViewFactory viewFactory;

    /**
     * Holds the view replaced by the latest onVideoClicked, so show can take it out of the content
     * frame before adding detailUi.
     */
    private VideoDetailUi previousDetailUi;

    private VideoDetailUi detailUi;
    /**
     * Chooses the onBack path: when false the back press goes to the activity, when true this
     * class removes the view from the window and restores savedSource in history.
     */
    private boolean fullscreen;
    /**
     * History entry read before show adds its own source, so onBack can put it back in fullscreen
     * mode.
     */
    private String savedSource;

    /**
     * Emits DetailState for RxLifecycle; onUrlClicked and onVideoClicked replace it with a new
     * subject, so transformers built earlier stay tied to the old one.
     */
    private BehaviorSubject<DetailState> lifecycleSubject;
    /**
     * Most callers read this and return early when the activity is gone.
     */
    private WeakReference<Activity> activityRef;
    private VideoDetailApi api;

    /**
     * Video whose detail is shown; onVideoClicked sets it, onPause clears it, and most actions
     * return early while it is null.
     */
    private Video currentVideo;
    /**
     * Follow, favorite and like flags for currentVideo, taken from video.relationship; the toggle
     * methods flip them only in their success handlers.
     */
    private Relationship relationship;
    /**
     * Comment whose replies are open; loadComments pages its replies and the TYPE_REPLY input
     * replies to it. onCloseDetail clears this and selectedReply.
     */
    private Comment selectedComment;
    private Reply selectedReply;

    /**
     * Id string of the shown video; show and onResume parse non-empty values with Long.parseLong
     * to compare with the player's current id.
     */
    private String videoId;
    /**
     * Counts delayed show retries, capped at 10 and reset by onPause; at 500 ms apart a show
     * request waits about five seconds before giving up.
     */
    private int retryCount = 0;
    /**
     * Cursor value that asks the server for the first page.
     */
    private static final int NO_LAST_ID = -1;
    /**
     * Comment paging state; once the server reports no more, loadVideos sends the view an empty
     * final page without a request.
     */
    private boolean hasMoreComments = true;
    /**
     * The cursor used for a fresh comment load.
     */
    private int lastCommentId = NO_LAST_ID;
    /**
     * Reply paging state, handled by loadComments the same way as the comment cursor.
     */
    private boolean hasMoreReplies = true;
    private int lastReplyId = NO_LAST_ID;
    /**
     * Items requested per comment or reply page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Only the first animated show subtracts the status bar height from the source view's y
     * position; later ones use the raw window location.
     */
    private boolean needsStatusBarOffset = true;
    /**
     * True between show and onBack; hasNextPage returns it, so onShow and onAttach only start
     * playback while the detail view is on screen.
     */
    private boolean detailShown = false;
    /**
     * Busy flags that drop repeat taps while a like, follow or favorite request is in flight; each
     * is cleared in its observer's onCompleted.
     */
    private boolean praising = false;
    private boolean followInProgress = false;
    private boolean favoriteInProgress = false;

    /**
     * Returns whatever setInstance last stored, or null before any set or after clearInstance.
     */
    public static VideoDetailPresenter2 getInstance() {
        return instance;
    }

    public static void setInstance(VideoDetailPresenter2 videoPlayerPresenter) {
        instance = videoPlayerPresenter;
    }

    public static void clearInstance() {
        VideoDetailPresenter2.instance = null;
    }

    /**
     * Builds the API helper and the view factory but no detail view; a view exists only after
     * onVideoClicked, and show waits for it.
     */
    public VideoDetailPresenter2(Activity act, boolean isFullscreen) {
        this.activity = act;
        lifecycleSubject = BehaviorSubject.create();
        activityRef = new WeakReference<>(act);
        api = new VideoDetailApi(this);
        viewFactory = new CachedVideoDetailViewFactory();
        fullscreen = isFullscreen;

        // Posts run on the main thread, so view work in the retries and delayed steps happens on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Delegates to bindUntil, which binds to whichever subject is current at call time.
     */
    @Override @Nonnull public <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull DetailState event) {
        return bindUntil((DetailState) event);
    }

    @Override public void onViewSelected(View videoView, boolean videoActive) {
        // Reads the last history entry before show adds video_detail, so onBack can restore it.
        savedSource = HistoryManager.getInstance().getLast();
        show(videoView, videoActive, "video_detail");
    }

    @Override public void onPlayStateChanged(boolean videoActive) {
        savedSource = HistoryManager.getInstance().getLast();
        show(null, videoActive, "video_detail");
    }

    /**
     * Adds detailUi to the window and starts the enter step, then decides whether to re-attach or
     * restart playback from the source string and whether the player already holds this video.
     * Example: with videoView set, an active player and a current id equal to
     * Long.parseLong(videoId), the player is only re-attached to the new container; with a
     * different id the player is reset and onShow runs 300 ms later.
     */
    private void show(final View videoView, boolean videoActive, String source) {
        final Activity act = activityRef.get();

        // Example: a call made before onVideoClicked has created detailUi reposts itself every 500
        // ms; once retryCount reaches 10 it returns without showing anything until onPause resets
        // the count.
        if (act == null || detailUi == null) {
            // The detail view may not be ready yet, so try again a few times
            if (retryCount < 10) {
                retryCount++;
                // Clears any earlier pending retry or delayed step so only the newest request
                // runs.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        show(videoView, videoActive, source);
                    }
                }, 500);

                return;
            }

            return;
        }

        // android.R.id.content is the frame holding the activity's layout; views added last are
        // drawn on top of it.
        FrameLayout root = (FrameLayout) act.getWindow().getDecorView().findViewById(android.R.id.content);
        // Drops the previous video's view so only one detail view stays in the frame.
        if (previousDetailUi != null) {
            root.removeView(previousDetailUi.getView());
        }

        // Append detail view to Window
        detailUi.getView().setVisibility(View.INVISIBLE);
        // Removing first keeps addView from throwing when the view is already a child of this
        // frame, and moves it to the top.
        root.removeView(detailUi.getView());
        root.addView(detailUi.getView());
        detailUi.setPresenter(this);
        detailShown = true;

        if (videoView != null) {
            // Fullscreen and hidden system bars are applied after 300 ms, the same duration passed
            // to showAnimated.
            handler.postDelayed(() -> {
                DisplayUtils.hideSystemUi(act);
                DisplayUtils.enterFullscreen(act);
            }, 300);

            // Window coordinates of the tapped item are the animation's start point.
            int[] mLoc = new int[2];
            videoView.getLocationInWindow(mLoc);
            if (needsStatusBarOffset) {
                needsStatusBarOffset = false;
                // Example: an item at window y 600 with a 72 px status bar starts the animation at
                // y 528 on the first show.
                detailUi.showAnimated(mLoc[0], mLoc[1] - statusBarHeight(), 300, videoActive);
            } else {
                detailUi.showAnimated(mLoc[0], mLoc[1], 300, videoActive);
            }
        } else {
            // With no source view, as from onPlayStateChanged, recommendations or auto-next, the
            // detail appears without the expand animation.
            detailUi.showDetail(videoActive);
        }

        // The player is handled only when detailUi.isVideoPlaying() is true; otherwise the view
        // shows without touching PlayerManager.
        if (detailUi.isVideoPlaying()) {
            PlayerManager.getInstance().setVideoVisible(false);
            if (videoView == null) {
                // The source sets the timing: video_detail waits 300 ms and starts only if the
                // player holds another video, video_detail_recommend always starts after 300 ms,
                // and video_detail_auto_next starts at once.
                if (source.equals("video_detail")) {
                    handler.postDelayed(() -> {
                        if (!TextUtils.isEmpty(videoId)
                                && PlayerManager.getInstance().getCurrentVideoId() != Long.parseLong(videoId)) {
                            onShow();
                        }
                    }, 300);
                } else if (source.equals("video_detail_recommend")) {
                    handler.postDelayed(() -> {
                        onShow();
                    }, 300);
                } else if (source.equals("video_detail_auto_next")) {
                    onShow();
                }
            } else {
                // Tapped-item path: an active player already holding this video is moved into the
                // detail container so playback continues.
                if (PlayerManager.getInstance().isActive()) {
                    if (!TextUtils.isEmpty(videoId)
                            && PlayerManager.getInstance().getCurrentVideoId() == Long.parseLong(videoId)) {
                        PlayerManager.getInstance().attach(detailUi.getContainer(), detailUi.getCallBack());
                    } else {
                        // A player holding another video is reset first, then this video starts
                        // 300 ms later.
                        onViewReady();
                        handler.postDelayed(() -> {
                            if (!TextUtils.isEmpty(videoId)
                                    && PlayerManager.getInstance().getCurrentVideoId() != Long.parseLong(videoId)) {
                                onShow();
                            }
                        }, 300);
                    }
                } else {
                    handler.postDelayed(() -> {
                        if (!TextUtils.isEmpty(videoId)
                                && PlayerManager.getInstance().getCurrentVideoId() != Long.parseLong(videoId)) {
                            onShow();
                        }
                    }, 300);
                }
            }
        }

        // CREATE opens the window that bindToLifecycle closes at DESTROY.
        lifecycleSubject.onNext(DetailState.CREATE);

        // Records where playback now happens; the favorite and like handlers later read it as the
        // play_page parameter.
        HistoryManager.getInstance().add(source);
    }

    /**
     * Leaves the detail screen: resets the player through onViewReady, emits DESTROY to end bound
     * requests, then clears per-video state through onPause.
     */
    @Override public void onBack() {
        Activity act = activityRef.get();
        if (act == null || detailUi == null) {
            return;
        }

        // Non-fullscreen hosts handle back themselves; in fullscreen mode the system UI is
        // restored and the view removed from the window here.
        if (!fullscreen) {
            act.onBackPressed();
        } else {
            DisplayUtils.showSystemUi(act);
            DisplayUtils.exitFullscreen(act);

            detailUi.hide();
            detailUi.reset();

            FrameLayout root = (FrameLayout) act.getWindow().getDecorView().findViewById(android.R.id.content);
            root.removeView(detailUi.getView());
        }
        detailShown = false;
        onViewReady();

        lifecycleSubject.onNext(DetailState.DESTROY);

        if (fullscreen) {
            // Restores the history entry saved before show, replacing the video_detail entry show
            // added.
            HistoryManager.getInstance().add(savedSource);
        }

        onPause();
    }

    /**
     * Clears per-video state and every pending handler post, so a retry or delayed onShow
     * scheduled for the old video cannot fire after a switch. It leaves the lifecycle subject and
     * detailShown as they are.
     */
    @Override public void onPause() {
        if (detailUi != null) {
            detailUi.closeReplies();
            detailUi.reset();
        }
        handler.removeCallbacksAndMessages(null);
        // Empty rather than null, which the TextUtils.isEmpty checks in show treat as no video,
        // skipping the parse.
        videoId = "";
        currentVideo = null;
        relationship = null;
        retryCount = 0;
    }

    /**
     * Shows or hides the whole detail view based on canFollow.
     */
    @Override public void onFollowChanged(boolean canFollow) {
        if (detailUi != null) {
            detailUi.getView().setVisibility(canFollow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts from a bare id with a new subject at INIT; onResume falls back to this id only when
     * currentVideo is null.
     */
    @Override public void onUrlClicked(String videoId) {
        lifecycleSubject = BehaviorSubject.create();
        lifecycleSubject.onNext(DetailState.INIT);

        this.videoId = videoId;
        onResume();
    }

    /**
     * Makes a video current: emits DESTROY on the old subject so requests bound to the previous
     * video end, starts a new subject at INIT, and builds a new detail view for the video's type.
     * The old view goes to previousDetailUi for show to remove. A null video, passed after a
     * failed fetch, yields a normal-type view with no video and leaves currentVideo, relationship
     * and videoId unchanged.
     */
    @Override public void onVideoClicked(Video video) {
        if (lifecycleSubject != null) {
            lifecycleSubject.onNext(DetailState.DESTROY);
        }
        lifecycleSubject = BehaviorSubject.create();
        lifecycleSubject.onNext(DetailState.INIT);
        Activity activity = activityRef.get();
        // When the activity is gone the new subject is still installed but no view is built.
        if (activity == null) {
            return;
        }

        if (video != null) {
            videoId = video.id;
            this.currentVideo = video;
            this.relationship = video.relationship;

            previousDetailUi = detailUi;
            detailUi = viewFactory.createView(video.type, activity);
            detailUi.setPresenter(this);
            detailUi.setVideo(video);
        } else {
            previousDetailUi = detailUi;
            detailUi = viewFactory.createView(Video.TYPE_NORMAL, activity);
            detailUi.setPresenter(this);
            detailUi.setVideo((Video) null);
        }
    }

    @Override public void onCommentClicked(Comment comment) {
        this.selectedComment = comment;
    }

    @Override public void onReplyClicked(Reply reply) {
        this.selectedReply = reply;
    }

    /**
     * Returns whether the detail view is showing.
     */
    @Override public boolean hasNextPage() {
        return detailShown;
    }

    /**
     * Starts playback of currentVideo in the detail container; attach is skipped while the player
     * is in fullscreen. play receives false here and true in onAttach.
     */
    @Override public void onShow() {
        if (detailUi == null || !detailUi.isVideoPlaying() || !hasNextPage()) {
            return;
        }

        Activity activity = activityRef.get();
        if (activity != null && currentVideo != null) {
            PlayerManager.getInstance().setControlsVisible(true);
            if (!PlayerManager.getInstance().isFullscreen()) {
                PlayerManager.getInstance().attach(detailUi.getContainer(), detailUi.getCallBack());
            }
            PlayerManager.getInstance().play(activity, currentVideo, false);
        }
    }

    /**
     * Plays currentVideo again without re-attaching the container; onReplay calls this.
     */
    @Override public void onAttach() {
        if (!hasNextPage()) {
            return;
        }

        Activity activity = activityRef.get();

        if (currentVideo != null && activity != null) {
            PlayerManager.getInstance().setControlsVisible(true);
            PlayerManager.getInstance().play(activity, currentVideo, true);
        }
    }

    /**
     * Resets the shared player; onBack, onVideoPraise and show call it before another video takes
     * over.
     */
    @Override public void onViewReady() {
        PlayerManager.getInstance().reset();
    }

    /**
     * Fetches the full video for currentVideo's id, or for videoId when no video is set, and hands
     * it to onVideoClicked, which builds a new detail view. On failure a blank normal-type view is
     * built and an error_net event is sent.
     */
    @Override public void onResume() {
        final String id = currentVideo == null ? videoId : currentVideo.id;
        api.getVideoDetail(id, new ApiObserver<Video>() {
            @Override public void onNext(@Nonnull Video value) {
                handleVideo(value);
            }

            public void handleVideo(Video value) {
                onVideoClicked(value);

                // When the activity is still present, onVideoClicked has just set currentVideo
                // from the fetched value, so playback starts only when the player holds a
                // different id.
                if (!TextUtils.isEmpty(currentVideo.id)
                        && PlayerManager.getInstance().getCurrentVideoId() != Long.parseLong(currentVideo.id)) {
                    onShow();
                }
            }

            @Override public void onFailure(@Nonnull ApiException e) {
                Log.e(TAG, (e.getErrorCode() + e.getMessage()));
                onVideoClicked((Video) null);

                Analytics.INSTANCE.newEvent("error_net")
                                  .addParam("desc", e.getMessage())
                                  .addParam("method", "getVideoDetail")
                                  .addParam("http_code", e.getHttpCode())
                                  .addParam("error_code", e.getErrorCode())
                                  .send();
            }
        });
    }

    /**
     * Loads the related-video list for currentVideo; its first item becomes nextVideo, which
     * playNextVideo and the follow sync use. An empty list keeps the existing nextVideo and is
     * still passed to appendVideos; a failure passes null with the error flag set.
     */
    @Override public void refreshVideos() {
        if (detailUi == null || currentVideo == null) {
            return;
        }

        api.getVideoList(currentVideo.id, new ApiObserver<List<Video>>() {
            @Override public void onNext(@Nonnull List<Video> value) {
                handleVideoList(value);
            }

            public void handleVideoList(List<Video> data) {
                if (!CollectionUtils.isEmpty(data) && currentVideo != null) {
                    currentVideo.nextVideo = data.get(0);
                }

                if (currentVideo != null) {
                    detailUi.setNextInfo(currentVideo.nextVideo);
                }
                detailUi.appendVideos(data, false);
            }

            @Override public void onFailure(@Nonnull ApiException e) {
                detailUi.appendVideos(null, true);

                Log.e(TAG, (e.getErrorCode() + e.getMessage()));

                Analytics.INSTANCE.newEvent("error_net")
                                  .addParam("desc", e.getMessage())
                                  .addParam("method", "getRecoVideoList")
                                  .addParam("http_code", e.getHttpCode())
                                  .addParam("error_code", e.getErrorCode())
                                  .send();
            }
        });
    }

    /**
     * Loads one page of comments for currentVideo with the lastCommentId cursor; retry false
     * restarts from the first page and true continues from the saved cursor. Example: a first call
     * asks for cursor -1 and size 10; if that response reports hasMore false, the next call with
     * retry true skips the request and sends the view an empty final page.
     */
    @Override public void loadVideos(boolean retry) {
        if (detailUi == null || currentVideo == null) {
            return;
        }

        if (!retry) {
            hasMoreComments = true;
            lastCommentId = NO_LAST_ID;
        }
        if (hasMoreComments) {
            api.getComments(currentVideo.id, lastCommentId, PAGE_SIZE, new ApiObserver<ApiResponse<List<Comment>>>() {
                @Override public void onNext(@Nonnull ApiResponse<List<Comment>> value) {
                    handleCommentPage(value);
                }

                public void handleCommentPage(ApiResponse<List<Comment>> commentList) {
                    // Cursor and hasMore come from the response, so the next continued call
                    // resumes after its last item.
                    lastCommentId = commentList.getLastId();
                    hasMoreComments = commentList.hasMore();

                    detailUi.setComments(commentList.getData(), retry, false, hasMoreComments);
                }

                @Override public void onFailure(@Nonnull ApiException e) {
                    // A failure leaves the cursor as it was, so a continued call asks for the same
                    // page again; the view is told more may follow.
                    detailUi.setComments(null, retry, true, true);
                    Log.e(TAG, (e.getErrorCode() + e.getMessage()));

                    Analytics.INSTANCE.newEvent("error_net")
                                      .addParam("desc", e.getMessage())
                                      .addParam("method", "getCommentList")
                                      .addParam("http_code", e.getHttpCode())
                                      .addParam("error_code", e.getErrorCode())
                                      .send();
                }
            });
        } else {
            detailUi.setComments(null, true, false, false);
        }
    }

    /**
     * Same cursor paging as loadVideos but for the replies of selectedComment, which must be set
     * before this is called. DETAIL_SHOW is emitted after the request starts, and bindToLifecycle
     * maps it to DETAIL_DISMISS.
     */
    @Override public void loadComments(boolean retry) {
        if (detailUi == null || currentVideo == null) {
            return;
        }

        if (!retry) {
            hasMoreReplies = true;
            lastReplyId = NO_LAST_ID;
        }
        if (hasMoreReplies) {
            api.getReplies(currentVideo.id, selectedComment.id, lastReplyId, PAGE_SIZE, new ApiObserver<ApiResponse<List<Reply>>>() {
                @Override public void onNext(@Nonnull ApiResponse<List<Reply>> value) {
                    handleReplyPage(value);
                }

                public void handleReplyPage(ApiResponse<List<Reply>> replyList) {
                    hasMoreReplies = replyList.hasMore();
                    lastReplyId = replyList.getLastId();
                    if (detailUi == null) {
                        return;
                    }

                    detailUi.setReplies(selectedComment, replyList.getData(), retry, false, hasMoreReplies);
                }

                @Override public void onFailure(@Nonnull ApiException e) {
                    Log.e(TAG, (e.getErrorCode() + e.getMessage()));

                    if (detailUi != null){
                        detailUi.setReplies(null, null, retry, true, true);
                    }
                }
            });
        } else {
            detailUi.setReplies(null, null, true, false, false);
        }

        // Runs on every call, including when no request went out.
        lifecycleSubject.onNext(DetailState.DETAIL_SHOW);
    }

    /**
     * Emits DETAIL_DISMISS, which ends anything bound with bindToLifecycle after DETAIL_SHOW or
     * with bindUntil(DETAIL_DISMISS).
     */
    @Override public void onCloseDetail() {
        lifecycleSubject.onNext(DetailState.DETAIL_DISMISS);
        selectedComment = null;
        selectedReply = null;

        if (detailUi != null) {
            detailUi.closeReplies();
        }
    }

    /**
     * Returns whether the view's drawer is open.
     */
    @Override public boolean isLoggedIn() {
        return detailUi != null && detailUi.isDrawerOpen();
    }

    /**
     * Posts msg as a new top-level comment on currentVideo, carrying its traceId. On success the
     * local comment count goes up by one, a VideoUpdateEvent with the same code 3 used by comment
     * deletion is posted, and comments reload from the first page.
     */
    @Override public void onShareUrl(String msg) {
        if (currentVideo == null || blockedByLogin()) {
            return;
        }

        Comment comment = new Comment();
        comment.content = msg;
        comment.videoId = currentVideo.id;
        comment.traceId = currentVideo.traceId;
        api.addComment(comment, new ApiObserver<Comment>() {
            @Override
            public void onNext(@Nonnull Comment value) {
                handleComment(value);
            }

            public void handleComment(Comment comment) {
                ToastUtils.show(R.string.comment_suc);
                if (currentVideo != null) {
                    currentVideo.commentCount++;
                    EventBus.getDefault()
                            .post(new VideoUpdateEvent(currentVideo, 3));

                    Analytics.INSTANCE.newEvent("comment_video")
                    .addParam("video_class", String.valueOf(currentVideo.cid))
                    .addParam("video_secondary_class", String.valueOf(currentVideo.tagId))
                    .addParam("comment_class", "comment")
                    .send();
                }

                if (detailUi != null && currentVideo != null) {
                    detailUi.setCommentCount(currentVideo.commentCount);
                }

                loadVideos(false);
            }

            @Override
            public void onFailure(@Nonnull ApiException e) {
                ToastUtils.show(R.string.comment_fail);
            }
        });
    }

    /**
     * Posts replyMsg as a reply to the given comment; on success the comments reload from the
     * first page and, if the drawer is open, the replies of selectedComment reload too.
     */
    @Override public void onCommentReplyTo(Comment reply, String replyMsg) {
        if (currentVideo == null || reply == null || blockedByLogin()) {
            return;
        }

        ReplyMsg msg = new ReplyMsg();
        msg.setContent(replyMsg);
        api.addReply(msg, currentVideo.id, reply.id, currentVideo.traceId, new ApiObserver<Reply>() {
            @Override
            public void onNext(@Nonnull Reply value) {
                handleReply(value);
            }

            public void handleReply(Reply reply) {
                ToastUtils.show(R.string.reply_suc);
                loadVideos(false);
                if (detailUi != null && detailUi.isDrawerOpen()) {
                    loadComments(false);
                }

                if (currentVideo != null) {
                    Analytics.INSTANCE.newEvent("comment_video")
                            .addParam("video_class", String.valueOf(currentVideo.cid))
                            .addParam("comment_class", "reply")
                            .send();
                }
            }

            @Override
            public void onFailure(@Nonnull ApiException e) {
                ToastUtils.show(R.string.reply_fail);
            }
        });
    }

    /**
     * Replies to a reply: the target reply id goes inside the message and the parent comment id
     * comes from reply.commentId. Success reloads only the reply list.
     */
    @Override public void onReplyToReply(Reply reply, String replyMsg) {
        if (currentVideo == null || reply == null || blockedByLogin()) {
            return;
        }

        ReplyMsg msg = new ReplyMsg();
        msg.setContent(replyMsg);
        msg.setReplyId(reply.id);
        api.addReply(msg, currentVideo.id, reply.commentId, currentVideo.traceId, new ApiObserver<Reply>() {
            @Override
            public void onNext(@Nonnull Reply value) {
                handleReply(value);
            }

            @Override
            public void onFailure(@Nonnull ApiException e) {
                ToastUtils.show(R.string.reply_fail);
            }

            public void handleReply(Reply reply) {
                ToastUtils.show(R.string.reply_suc);
                loadComments(false);
            }
        });
    }

    /**
     * Opens the text input whose submit target depends on type: TYPE_COMMENT posts a new comment,
     * TYPE_REPLY replies to selectedComment, TYPE_OTHER replies to selectedReply. A missing
     * selection returns before the dialog shows, and any other type builds the dialog without
     * showing it.
     */
    @Override
    public void openCommentInput(int type) {
        Activity activity = activityRef.get();
        if (activity == null || blockedByLogin()) {
            return;
        }

        CommentInputDialog dialog = new CommentInputDialog(activity);
        switch (type) {
            case TYPE_COMMENT:
                // The dialog closes right after handing the text over; the request's outcome is
                // reported by toast.
                dialog.setOnSubmit(text -> {
                    onShareUrl(text);
                    dialog.dismiss();
                });
                dialog.show();
                break;

            case TYPE_REPLY:
                if (selectedComment == null) {
                    return;
                }
                dialog.setOnSubmit(text -> {
                    onCommentReplyTo(selectedComment, text);
                    dialog.dismiss();
                });
                dialog.show();
                break;

            case TYPE_OTHER:
                if (selectedReply == null) {
                    return;
                }
                dialog.setOnSubmit(text -> {
                    onReplyToReply(selectedReply, text);
                    dialog.dismiss();
                });
                dialog.show();
                break;
        }
    }

    /**
     * Toggles following of currentVideo's author. The request goes to getFollowers when already
     * following and to getFollows otherwise, and only when the activity is a LifecycleActivity;
     * the view's setLoading flag is set to the expected result before the reply arrives. On
     * success the flag is flipped, a next video by the same author is synced, and a
     * FollowChangedEvent carries the new follower count.
     */
    @Override public void onDetach() {
        if (blockedByLogin()) {
            if (detailUi != null) {
                detailUi.setLoading(false);
            }
            return;
        }

        if (currentVideo == null || relationship == null
                || followInProgress) {
            return;
        }
        // The toast is shown and no request goes out.
        if (relationship.isSelf()) {
            ToastUtils.show(R.string.focus_self);
            return;
        }

        // Set before the request, so repeated taps return at the check above until onCompleted
        // clears it.
        followInProgress = true;
        ApiObserver<FollowsInfo> observer = new ApiObserver<FollowsInfo>() {
            @Override public void onNext(@Nonnull FollowsInfo value) {
                handleFollow(value);
            }

            public void handleFollow(FollowsInfo includeFollowNum) {
                if (relationship == null) {
                    return;
                }
                // The toast reads the state before the flip: following here means this call
                // unfollowed.
                if (relationship.isFollowing()) {
                    ToastUtils.show(R.string.cancel_focus_succ);
                } else {
                    ToastUtils.show(R.string.focus_succ, currentVideo.user.getAvatar());
                }

                relationship.setFollowing(!relationship.isFollowing());

                if (detailUi != null) {
                    detailUi.setLoading(relationship.isFollowing());
                }
                if (currentVideo != null) {
                    // Keeps the queued next video's follow flag in step when it has the same
                    // author, so it is correct once playNextVideo switches to it.
                    if (currentVideo.nextVideo != null && currentVideo.user.getUserId().equals(currentVideo.nextVideo.user.getUserId())) {
                        currentVideo.nextVideo.relationship.setFollowing(relationship.isFollowing());
                    }
                    EventBus.getDefault().post(new FollowChangedEvent(currentVideo.user, currentVideo.relationship, includeFollowNum.getFollowCount()));
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                followInProgress = false;
            }

            @Override
            public void onFailure(@Nonnull ApiException e) {
                if (relationship == null) {
                    return;
                }
                // A failure leaves relationship unchanged and puts the view back to it, undoing
                // the early setLoading below.
                ToastUtils.show(relationship.isFollowing() ? R.string.cancel_focus_fail : R.string.focus_fail);
                if (detailUi != null) {
                    detailUi.setLoading(relationship.isFollowing());
                }
            }
        };
        if (relationship.isFollowing()) {
            if (activity instanceof LifecycleActivity) {
                ServiceHolder.INSTANCE.getUserService().getFollowers((LifecycleActivity) activity,
                        currentVideo.user.getUserId(),
                        observer);
            }
            if (detailUi != null) {
                detailUi.setLoading(false);
            }
        } else {
            if (activity instanceof LifecycleActivity) {
                ServiceHolder.INSTANCE.getUserService().getFollows(
                        (LifecycleActivity) activity,
                        currentVideo.user.getUserId(),
                        observer);
            }
            if (detailUi != null) {
                detailUi.setLoading(true);
            }
        }
    }

    /**
     * Toggles the favorite state of currentVideo through unpraiseVideo or praiseVideo;
     * setCommentEnabled shows that state in the view and is set to the expected value before the
     * reply. On success the flag flips, a VideoUpdateEvent with code 1 is posted, and
     * collection_video is sent only when the video is now favorited.
     */
    @Override public void onPraiseSuccess() {
        // When blockedByLogin() is true the view's flag is reset to false and nothing is sent.
        if (blockedByLogin()) {
            if (detailUi != null) {
                detailUi.setCommentEnabled(false);
            }
            return;
        }
        if (currentVideo == null || relationship == null || favoriteInProgress) {
            return;
        }
        favoriteInProgress = true;

        ApiObserver<Void> observer = new ApiObserver<Void>() {
            @Override
            public void onNext(@Nonnull Void value) {
                handleFavorite(value);
            }

            public void handleFavorite(Void val) {
                ToastUtils.show(
                        relationship.isVideoFavorite() ? R.string.cancel_collect_success : R.string.collect_suc);

                // The flip comes after the toast so the toast reflects the state before the call.
                relationship.setIsVideoFavorite(!relationship.isVideoFavorite());
                detailUi.setCommentEnabled(relationship.isVideoFavorite());

                EventBus.getDefault().post(new VideoUpdateEvent(currentVideo, 1));

                if (relationship.isVideoFavorite()) {
                    Analytics.INSTANCE.newEvent("collection_video")
                    .addParam("video_class", String.valueOf(currentVideo.cid))
                    .addParam("video_secondary_class", currentVideo.tagId)
                    .addParam("play_page", HistoryManager.getInstance().getLast())
                    .send();
                }
            }

            @Override public void onFailure(@Nonnull ApiException e) {
                ToastUtils.show(
                        relationship.isVideoFavorite() ? R.string.cancel_collect_fail : R.string.collect_fail);
                detailUi.setCommentEnabled(relationship.isVideoFavorite());
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                favoriteInProgress = false;
            }
        };

        if (relationship.isVideoFavorite()) {
            api.unpraiseVideo(currentVideo.id, currentVideo.traceId, observer);
            if (detailUi != null) {
                detailUi.setCommentEnabled(false);
            }
        } else {
            api.praiseVideo(currentVideo.id, currentVideo.traceId, observer);
            if (detailUi != null) {
                detailUi.setCommentEnabled(true);
            }
        }
    }

    /**
     * Sends the like for commentId without handling the result, and marks the view right away,
     * even when currentVideo is null.
     */
    @Override public void praiseComment(int commentId) {
        if (currentVideo != null) {
            api.praiseComment(currentVideo.id, commentId, new SimpleSubscriber<Void>());
        }
        if (detailUi != null) {
            detailUi.markUpCommented();
        }
    }

    /**
     * Likes or unlikes currentVideo based on relationship.isVideoPraise(), with no login check and
     * no early view update; the flag, praiseCount and view change only on success. Example:
     * praiseCount 41 while not liked becomes 42 after likeVideo succeeds, and a VideoUpdateEvent
     * with code 2 is posted.
     */
    @Override public void onPraiseToggle() {
        if (currentVideo == null || relationship == null || praising) {
            return;
        }
        praising = true;

        ApiObserver<Void> observer = new ApiObserver<Void>() {
            @Override
            public void onNext(@Nonnull Void value) {
                handlePraise(value);
            }

            // Puts the view back to the unchanged flag.
            @Override public void onFailure(@Nonnull ApiException e) {
                detailUi.setPraised(relationship.isVideoPraise());
            }

            public void handlePraise(Void val) {
                relationship.setIsVideoPraise(!relationship.isVideoPraise());
                if (currentVideo != null) {
                    if (relationship.isVideoPraise()) {
                        currentVideo.praiseCount++;
                    } else {
                        currentVideo.praiseCount--;
                    }
                    EventBus.getDefault().post(new VideoUpdateEvent(currentVideo, 2));

                    if (relationship.isVideoPraise()) {
                        Analytics.INSTANCE.newEvent("like_video")
                        .addParam("video_class", String.valueOf(currentVideo.cid))
                        .addParam("video_secondary_class", String.valueOf(currentVideo.tagId))
                        .addParam("play_page", HistoryManager.getInstance().getLast())
                        .send();
                    }
                }
                if (detailUi != null) {
                    detailUi.setPraised(relationship.isVideoPraise());
                }
            }

            @Override
            public void onCompleted() {
                praising = false;
            }
        };

        if (relationship.isVideoPraise()) {
            api.unlikeVideo(currentVideo.id, currentVideo.traceId, observer);
        } else {
            api.likeVideo(currentVideo.id, currentVideo.traceId, observer);
        }
    }

    /**
     * Sends the like on a reply without handling the result or updating the view.
     */
    @Override public void praiseReply(int commentId, int replyId) {
        if (currentVideo != null) {
            api.praiseReply(currentVideo.id, commentId, replyId, new SimpleSubscriber<Void>());
        }
    }

    /**
     * Deletes the comment (the holders' delete button), after the user confirms.
     * Integer.parseInt requires currentVideo.id to be a numeric string within int range.
     */
    @Override public void onCommentPraise(Comment comment) {
        if (activityRef.get() == null) {
            return;
        }

        ConfirmDialog.show(activityRef.get(), activityRef.get().getString(R.string.del_confirm), new BaseDialog.DialogListener() {
            @Override
            public void onOk(String text) {
                if (currentVideo == null) {
                    return;
                }

                api.deleteComment(Integer.parseInt(currentVideo.id), comment.id, new ApiObserver<Void>() {
                    @Override
                    public void onNext(@Nonnull Void value) {
                        handleDelete(value);
                    }

                    @Override
                    public void onFailure(@Nonnull ApiException e) {
                        ToastUtils.show(R.string.del_fail);
                    }

                    public void handleDelete(Void val) {
                        ToastUtils.show(R.string.del_suc);
                        if (currentVideo != null) {
                            // Lowers the local count by one and posts the same code 3 event used
                            // when adding a comment, so listeners see the new count.
                            currentVideo.commentCount--;
                            EventBus.getDefault().post(new VideoUpdateEvent(currentVideo, 3));
                        }
                        if (detailUi != null) {
                            // Closes an open reply drawer, which may belong to the removed
                            // comment.
                            if (detailUi.isDrawerOpen()) {
                                detailUi.closeReplies();
                            }
                            if (currentVideo != null) {
                                detailUi.setCommentCount(currentVideo.commentCount);
                            }
                        }
                        // Reloads comments from the first page so the deleted entry disappears.
                        loadVideos(false);
                    }
                });
            }

            @Override
            public void onCancle() {
            }
        });
    }

    /**
     * Deletes the reply, with the same confirmation flow as onCommentPraise, then reloads the
     * replies of selectedComment from the start.
     */
    @Override public void onReplyPraise(Reply reply) {
        if (activityRef.get() == null) {
            return;
        }

        ConfirmDialog.show(activityRef.get(), activityRef.get().getString(R.string.del_confirm), new BaseDialog.DialogListener() {
            @Override
            public void onOk(String text) {
                if (currentVideo == null || reply == null) {
                    return;
                }

                // reply.commentId names the parent comment and reply.id the entry removed under
                // it.
                api.deleteReply(Integer.parseInt(currentVideo.id), reply.commentId, reply.id, new ApiObserver<Void>() {
                    @Override
                    public void onNext(@Nonnull Void value) {
                        handleDelete(value);
                    }

                    @Override
                    public void onFailure(@Nonnull ApiException e) {
                        ToastUtils.show(R.string.del_fail);
                    }

                    public void handleDelete(Void val) {
                        ToastUtils.show(R.string.del_suc);
                        // Reloads replies from the first page so the deleted one disappears.
                        loadComments(false);
                    }
                });
            }

            @Override
            public void onCancle() {
            }
        });
    }

    /**
     * Opens the share dialog for currentVideo, passing its thumb through UrlResolver first.
     */
    @Override public void onCommentSuccess() {
        Activity activity = activityRef.get();
        if (currentVideo == null || activity == null) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(
                activity,
                UrlResolver.resolveUrl(currentVideo.thumb),
                currentVideo.title,
                currentVideo.shareUrl,
                currentVideo.id,
                currentVideo.traceId,
                "share_type_short_video");
        shareDialog.show();
    }

    /**
     * Opens the more-actions dialog for currentVideo; its callback reports favorite, like and
     * follow changes made there, which are written straight into relationship and the view with no
     * request from this class.
     */
    @Override public void onVideoLoaded() {
        Activity activity = activityRef.get();
        if (currentVideo == null || activity == null) {
            return;
        }

        VideoMoreDialog moreDialog = new VideoMoreDialog(activity, currentVideo, "share_type_short_video", 3);
        moreDialog.setListener(new PlaybackCallback() {
            @Override
            public void onLoadingChanged(boolean favorite) {
                relationship.setIsVideoFavorite(favorite);
                if (detailUi != null) {
                    detailUi.setCommentEnabled(favorite);
                }
            }

            @Override
            public void onPlayingChanged(boolean praised) {
                relationship.setIsVideoPraise(praised);
                if (detailUi != null) {
                    detailUi.setPraised(praised);
                }
            }

            @Override
            public void onProgressChanged(boolean following, long followCount) {
                relationship.setFollowing(following);
                if (detailUi != null) {
                    detailUi.setLoading(following);
                }
                // Same next-video follow sync as onDetach's success path; followCount is not used
                // here.
                if (currentVideo.nextVideo != null && currentVideo.user.getUserId().equals(currentVideo.nextVideo.user.getUserId())) {
                    currentVideo.nextVideo.relationship.setFollowing(relationship.isFollowing());
                }
            }
        });
        moreDialog.show();
    }

    /**
     * Starts OtherInfoActivity for userId while the activity is still alive.
     */
    @Override public void onCopyText(String userId) {
        Activity activity = activityRef.get();
        if (activity != null) {
            OtherInfoActivity.start(activity, userId);
        }
    }

    /**
     * Switches to another video. onPause must run before onVideoClicked, because it clears
     * currentVideo and would otherwise wipe the new one; show with the recommend source then
     * starts playback 300 ms later without the expand animation.
     */
    @Override public void onVideoPraise(Video video) {
        onViewReady();
        onPause();
        onVideoClicked(video);
        show(null, false, "video_detail_recommend");
    }

    /**
     * Switches to currentVideo.nextVideo and shows it with the auto-next source, which starts
     * playback at once; unlike onVideoPraise it does not reset the player first.
     */
    @Override public void playNextVideo() {
        if (activityRef.get() == null || currentVideo == null || currentVideo.nextVideo == null) {
            return;
        }

        // Captured before onPause sets currentVideo to null, so nextVideo is still reachable
        // afterwards.
        Video video = currentVideo;
        onPause();
        onVideoClicked(video.nextVideo);
        show(null, false, "video_detail_auto_next");
    }

    /**
     * Replays through onAttach, so only while the detail view is shown.
     */
    @Override public void onReplay() {
        onAttach();
    }

    @Override public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * True makes each caller return early; the user service's checkLoginState decides, receiving
     * whatever the weak reference holds, null included.
     */
    private boolean blockedByLogin() {
        Activity activity = activityRef.get();
        return ServiceHolder.INSTANCE.getUserService().checkLoginState(activity);
    }

    /**
     * After onUrlClicked or onVideoClicked replaces the subject, earlier subscribers to this
     * Observable receive no further states.
     */
    @Override @Nonnull public Observable<DetailState> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    /**
     * Ends the stream when the current subject emits event; unlike bindToLifecycle it needs no
     * mapping.
     */
    @Nonnull public <T> LifecycleTransformer<T> bindUntil(@Nonnull DetailState event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * Picks the end event from the latest state at subscribe time: CREATE ends at DESTROY and
     * DETAIL_SHOW at DETAIL_DISMISS. Subscribing after DETAIL_DISMISS or DESTROY errors with
     * OutsideLifecycleException, and INIT, the state right after onUrlClicked or onVideoClicked,
     * falls to the default branch and errors as unsupported.
     */
    @Override @Nonnull public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(lifecycleSubject, state -> {
            switch (state) {
                case CREATE:
                    return DetailState.DESTROY;
                case DETAIL_SHOW:
                    return DetailState.DETAIL_DISMISS;
                case DETAIL_DISMISS:
                case DESTROY:
                    throw new OutsideLifecycleException("Cannot bind to lifecycle when outside of it.");
                default:
                    throw new UnsupportedOperationException("Binding to " + String.valueOf(state) + " not yet implemented");
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; returns 0 when the activity is
     * gone or the resource is missing.
     */
    private int statusBarHeight() {
        if (activityRef.get() != null) {
            int identifier = activityRef.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return activityRef.get().getResources().getDimensionPixelSize(identifier);
            }
        }
        return 0;
    }

    @Override public void onCommentDelete(Comment comment) {
    }

    @Override public void onReplyDelete(Reply reply) {
    }

}
