/*
 * Shows one short video in a feed: its cover image, a player surface, the title, like, comment and
 * share counts, and the author's avatar, nickname and follow button, and it carries out the user's
 * actions on that video. Likes, follows, comments, replies and deletions update the shared Video
 * and Relationship objects, call VideoRepository or the user service through RxJava, and announce
 * changes over EventBus. setVideo must come before bindPlayer, which retries while no video is
 * set. playerListener then swaps the cover for the player, drives the watch timer and sends load
 * analytics, and releasePlayer reports progress and valid-play statistics before unbinding.
 * onDetachedFromWindow cancels the timer, the stored subscriptions and pending handler callbacks.
 */
package com.cynefen.shortvideo.pbf.shortvideo.view;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.g.p;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.x;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.base.LifecycleActivity;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.subscriber.ApiSubscriber;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.feed.shortvideo.CommentListDialog;
import com.cynefen.shortvideo.pbf.shortvideo.listener.CommentCallback;
import com.cynefen.shortvideo.pbf.shortvideo.listener.PlayerEventListener;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.utils.image.ImageLoader;

import app.media.HistoryManager;
import app.media.ServiceHolder;

import event.FollowChangedEvent;
import event.LoginEvent;
import event.VideoLoadingEvent;
import event.VideoUpdateEvent;

import app.recycler.IntervalTimer;
import app.recycler.ToastUtils;

import app.news.UrlResolver;

import model.Comment;
import model.FollowsInfo;
import model.Relationship;
import model.Reply;
import model.ReplyMsg;
import model.StoroKey;
import model.Video;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

import widget.CommentInputDialog;
import widget.ShareDialog;

import java.text.DecimalFormat;

//视频点赞，评论，关注，等操作的视图
public class ShortVideoDetailView extends RelativeLayout implements View.OnClickListener, CommentCallback {

    //没看完却重复播放的循环次数
    private int discontinuityCount = 0;
    //视频审核属性
    private int auditStatus = 1;
    //视频封面图
    private ImageView coverView;
    private TextView commentCountView;
    private TextView praiseCountView;
    private TextView shareCountView;

    private ImageView avatarView;
    private TextView nicknameView;
    private ImageView followView;
    /**
     * Set while a follow request is in flight so toggleFollow ignores repeated taps; it is cleared
     * only in the subscriber's onCompleted.
     */
    private boolean followPending = false;

    private SimpleExoPlayerView playerView;
    /**
     * Built once in initView and passed to every media source that bindPlayer creates.
     */
    private com.google.android.exoplayer2.g.i_2.a_2 dataSourceFactory;

    private ImageView playButton;
    /**
     * Runs for the video's duration. Taps and player states pause, resume or start it, and
     * releasePlayer reads how much of it has elapsed to judge how much of the video was watched.
     */
    private IntervalTimer countDownTimer;
    /**
     * Last state passed to playerListener; releasePlayer puts it back to 1.
     */
    private int playbackState = 1;
    /**
     * Stays true until a second buffering starts after a load timestamp was recorded; it decides
     * whether the next ready state reports play_video or play_video_timeout.
     */
    private boolean firstPlay = true;
    /**
     * Received-byte count for this app's uid taken in bindPlayer; releasePlayer subtracts it from
     * a fresh count to work out download speed.
     */
    private long trafficStartBytes = 0;

    /**
     * bindPlayer retries while video is null and stops once retryCount exceeds this, so counts 0
     * to 3 each schedule a retry (four in all) and count 4 stops. setVideo resets the count.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private int retryCount;

    // 视频播放超过60%计入流量统计
    private static final float VALID_PLAY_RATIO = 0.6f;
    //判断双击赞的动画是否播放过
    private boolean doubleLikeGuideShown = false;
    //判断滑动视频的动画是否播放过
    private boolean slidingGuideShown = false;
    // 加载开始时间
    private long loadStartTime = 0;
    /**
     * Receives the single and double taps over the video area; the player controller is turned
     * off, so these taps are the only play/pause control.
     */
    private PraiseViewLayout mPraiseLayout;

    private TextView titleView;
    private TextView commentEntry;
    private LikeButton likeButton;

    private Video video;
    /**
     * The same object as video.relationship, taken in setVideo; toggleFollow and onFollowChanged
     * change it in place.
     */
    private Relationship relationship;

    /**
     * Created on first use and kept until releaseCommentDialog, so reopening it shows the already
     * loaded list.
     */
    private CommentListDialog commentDialog;
    /**
     * One input dialog shared by comments and both kinds of reply. Each onSubmit method replaces
     * its submit listener, so the most recent caller decides where the typed text goes.
     */
    private CommentInputDialog commentInputDialog;

    /**
     * One subscription per request kind. The submit handlers check them to drop a second send
     * while one is pending, and onDetachedFromWindow unsubscribes any still running.
     */
    private Subscription praiseSubscription;
    private Subscription commentSubscription;
    private Subscription replySubscription;
    private Subscription replyToReplySubscription;

    /**
     * Supplied by setActivity. toggleFollow only sends requests when it is a LifecycleActivity.
     */
    private Activity activity;

    /**
     * Posts the delayed cover hiding. onDetachedFromWindow sets it to null, and the code that
     * needs it recreates it on the main looper.
     */
    private Handler handler;

    private LinearLayout bottomLayout;

    /**
     * All three constructors call initView, so the view is built the same way from code and from
     * XML.
     */
    public ShortVideoDetailView(Context context) {
        super(context);
        initView(context);
    }

    public ShortVideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShortVideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //初始化
    private void initView(Context context) {
        // Inflates into this layout itself, which is why the findViewById calls below find the
        // child views.
        LayoutInflater.from(context).inflate(R.layout.view_short_video_detail, this);
        // Bound to the looper of the constructing thread, normally the UI thread.
        handler = new Handler();

        dataSourceFactory = new p(getContext(), "me");

        playerView = findViewById(R.id.exoPlayer);
        // Starting resize mode; setVideo resets it per video from the aspect ratio.
        playerView.setResizeMode(1);

        mPraiseLayout = findViewById(R.id.v_praise);
        coverView = findViewById(R.id.img_cover);
        playButton = findViewById(R.id.img_play);
        titleView = findViewById(R.id.tv_title);
        commentEntry = findViewById(R.id.ed_comment);
        commentCountView = findViewById(R.id.tv_comment);
        praiseCountView = findViewById(R.id.tv_praise);
        likeButton = findViewById(R.id.view_praise);
        shareCountView = findViewById(R.id.tv_share);
        followView = findViewById(R.id.iv_follow);

        commentInputDialog = new CommentInputDialog(getContext());

        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);

        // These four views are routed to onClick, which dispatches on the view id.
        commentEntry.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        shareCountView.setOnClickListener(this);
        followView.setOnClickListener(this);

        // Both callbacks go through onClick. LikeButton has already flipped its own look, so
        // onClick either reverts it (logged out) or lets togglePraise set it again from the model.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onClick(likeButton);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onClick(likeButton);
            }
        });

        mPraiseLayout.setTapListener(new PraiseViewLayout.PraiseTapListener() {

            @Override
            public void onSingleTap(MotionEvent ev) {
                // With player.c() true, a tap shows the play button, calls player.a(false), pauses
                // the timer and logs pause_video with player.l() as the position. Otherwise it
                // hides the button, calls player.a(true) and resumes the timer. Nothing happens
                // before a player is bound.
                if (player != null) {
                    if (player.c()) {
                        playButton.setVisibility(View.VISIBLE);
                        player.a(false);
                        if (countDownTimer != null) {
                            countDownTimer.pause();
                        }
                        Analytics.INSTANCE.newEvent("pause_video")
                                .addParam("video_id", String.valueOf(video.id))
                                .addParam("Paused_position", String.valueOf(player.l()))
                                .send();
                    } else {
                        playButton.setVisibility(View.GONE);
                        player.a(true);
                        if (countDownTimer != null) {
                            countDownTimer.resume();
                        }
                    }
                }
            }
            @Override
            public void onDoubleTap(MotionEvent ev) {
                // A double tap only ever likes: it does nothing when the video is already liked,
                // so it never unlikes.
                if (video != null && video.relationship != null && !video.relationship.isVideoPraise()) {
                    // The guide flag is saved to preferences even if the like is then refused for
                    // login or audit reasons.
                    if (!doubleLikeGuideShown) {
                        doubleLikeGuideShown = true;
                        PrefUtils.putBoolean(StoroKey.GuideKey.videoDoubleLikeGuide, true);
                    }
                    // A logged-out user is ignored silently here, while the like button clears the
                    // session instead.
                    if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn()){
                        return;
                    } else if (-1 == auditStatus || auditStatus == 0){
                        return;
                    }
                    togglePraise();
                }
            }
        });

        bottomLayout = findViewById(R.id.ll_bottom);
    }

    //显示或隐藏底部布局
    public void setBottomVisible(boolean visible) {
        // INVISIBLE keeps the bottom bar's space, so the rest of the layout does not shift.
        bottomLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    //点击评论和点赞事件
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_comment) {
            showCommentDialog();
        } else if (id == R.id.ed_comment) {
            // The comment entry opens the shared input dialog for a new top-level comment.
            onSubmitText(video.id);
        } else if (id == R.id.view_praise ) {
            // When logged out, the session is cleared and the button is set back to unliked to
            // undo LikeButton's own visual toggle; no request is sent.
            if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn() && getContext() != null) {
                ServiceHolder.INSTANCE.getUserService().clearSession(getContext());
                likeButton.setLiked(false);
            } else {
                togglePraise();
            }
        } else if (id == R.id.tv_share) {
            // The share count view opens the share dialog through onRefresh.
            onRefresh();
        } else if (id == R.id.iv_follow) {
            toggleFollow();
        }
    }

    //显示评论列表
    public void showCommentDialog() {
        // On first use this creates the dialog for the current video id, registers this view for
        // its callbacks and loads comments once; later calls only show it again.
        if (commentDialog == null) {
            commentDialog = new CommentListDialog(getContext(), video.id);
            commentDialog.setListener(this);
            commentDialog.loadComments(false);
        }
        commentDialog.show();
    }

    //关注事件和回调
    public void toggleFollow() {
        // Returns early whenever checkLoginState reports true for the stored activity.
        if (ServiceHolder.INSTANCE.getUserService().checkLoginState(activity)) {
            return;
        }

        if (video == null || relationship == null) {
            return;
        }

        if (followPending) {
            return;
        }

        // Following oneself is refused with a toast before any request or animation.
        if (relationship.isSelf()) {
            ToastUtils.show(R.string.focus_self);
            return;
        }

        followPending = true;
        ApiSubscriber<FollowsInfo> subscriber = new ApiSubscriber<FollowsInfo>() {
            @Override
            public void onNext(FollowsInfo followsInfo) {
                // The toast is chosen from the state before the flip: following beforehand means
                // the unfollow succeeded.
                if (relationship.isFollowing()){
                    ToastUtils.show(R.string.cancel_focus_succ);
                } else {
                    ToastUtils.showWithImage(R.string.focus_succ, video.user.getAvatar());
                }
                relationship.setFollowing(!relationship.isFollowing());
                // Snaps the scale to the new state without animating, because the animation
                // already ran when the request was sent.
                animateFollow(false,relationship.isFollowing());

                if (video != null) {
                    // If the next video in the feed has the same author, its relationship is
                    // updated too, so it shows the right follow state when it is scrolled to.
                    if (video.nextVideo != null && video.user.getUserId().equals(video.nextVideo.user.getUserId())) {
                        video.nextVideo.relationship.setFollowing(relationship.isFollowing());
                    }
                    // Other views and screens learn of the change from this event, which carries
                    // the server's follow count.
                    EventBus.getDefault().post(new FollowChangedEvent(video.user, video.relationship,followsInfo.getFollowCount()));
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // relationship was not flipped on failure, so animating the button to its current
                // state undoes the animation started before the request.
                if (relationship != null) {
                    ToastUtils.show(relationship.isFollowing() ? R.string.cancel_focus_fail : R.string.focus_fail);
                    animateFollow(true, relationship.isFollowing());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Unlocks toggleFollow for the next tap once the request stream completes.
                followPending = false;
            }
        };

        // The button animates right after the request is sent, before the server answers;
        // onFailure animates it back to the unchanged state.
        if (relationship.isFollowing()) {
            //取消关注
            if (activity instanceof LifecycleActivity) {
                ServiceHolder.INSTANCE.getUserService().getFollowers((LifecycleActivity) activity, video.user.getUserId(), subscriber);
            }
            animateFollow(true,false);
        } else {
            //关注
            if (activity instanceof LifecycleActivity) {
                ServiceHolder.INSTANCE.getUserService().getFollows((LifecycleActivity) activity, video.user.getUserId(), subscriber);
            }
            animateFollow(true,true);
        }

    }

    /**
     * With animate true, following shrinks the button to zero over 200 ms and then makes it
     * INVISIBLE, and unfollowing makes it VISIBLE and grows it back to full size. With animate
     * false only the scale is set and visibility is left as it is.
     */
    public void animateFollow(boolean animate, boolean toFollowing) {
        if (animate) {
            if (toFollowing) {
                ViewCompat.animate(followView).setDuration(200).scaleX(0).scaleY(0).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        followView.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();
            } else {
                followView.setVisibility(VISIBLE);
                // Clearing the listener keeps an earlier shrink's hide-on-end callback from hiding
                // the button when this grow animation ends.
                ViewCompat.animate(followView).setDuration(200).scaleX(1).scaleY(1).setListener(null).start();
            }
        } else {
            if (toFollowing) {
                followView.setScaleX(0);
                followView.setScaleY(0);
            } else {
                followView.setScaleX(1);
                followView.setScaleY(1);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The timer is cancelled and dropped, so a view that is reattached has no timer until
        // bindPlayer makes a new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Ends the stored like, comment and reply requests so their callbacks cannot touch this
        // view after it leaves the window.
        if (praiseSubscription != null && !praiseSubscription.isUnsubscribed()) {
            praiseSubscription.unsubscribe();
        }
        if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
            commentSubscription.unsubscribe();
        }
        if (replySubscription != null && !replySubscription.isUnsubscribed()) {
            replySubscription.unsubscribe();
        }
        if (replyToReplySubscription != null && !replyToReplySubscription.isUnsubscribed()) {
            replyToReplySubscription.unsubscribe();
        }
        if (handler != null) {
            // Removes any pending cover-hiding runnable; the handler is then set to null and
            // recreated on the main looper when needed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    //释放评论
    public void releaseCommentDialog() {
        // Dismisses the dialog if it is showing, releases it and drops it, so the next
        // showCommentDialog builds and loads a new one.
        if (commentDialog != null) {
            if (commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
            commentDialog.release();
            commentDialog = null;
        }
    }

    public void setVideo(Video video) {
        // A null video is ignored and the previous video stays bound.
        if (video == null) {
            return;
        }

        // The cover stays on top, and the player hidden, until playback is ready, which avoids an
        // empty frame while loading.
        coverView.setVisibility(VISIBLE);
        playerView.setVisibility(GONE);

        // Landscape videos fit inside the view with resize mode 0; portrait and square ones crop
        // to fill with mode 1. For example, 1280x720 fits and 720x1280 or 720x720 crops.
        if (video.width > video.height) {
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playerView.setResizeMode(0);
        } else {
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            playerView.setResizeMode(1);
        }
        ImageLoader.loadImage(getContext(), video.thumb, coverView);

        this.video = video;
        // Shares the video's own Relationship object, so follow changes made here also show in
        // video.relationship.
        this.relationship = video.relationship;
        titleView.setText(TextUtils.isEmpty(video.title) ? "" : video.title);
        // Reads video.relationship without a null check, so callers must supply a video whose
        // relationship is set.
        likeButton.setLiked(video.relationship.isVideoPraise());
        praiseCountView.setText(video.getPraiseCountStr());
        commentCountView.setText(String.valueOf(this.video.getCommentCountStr()));
        shareCountView.setText(video.getShareCountStr());

        // A new video gives bindPlayer a fresh set of retries.
        retryCount = 0;
        // Sets the follow button's scale to the current follow state without animating.
        animateFollow(false,relationship.isFollowing());

        if (video.user != null) {
            ImageLoader.loadWithPlaceholder(getContext(), video.user.getAvatar(), avatarView, R.drawable.icon_default_head);
            avatarView.setOnClickListener(view -> OtherInfoActivity.start(avatarView.getContext(), video.user.getUserId()));
            nicknameView.setText("@" + video.user.getNickname());
        }

        // If the bound player already reports c() true, the player view is shown at once and the
        // cover is removed 50 ms later instead of in the same frame.
        if (player != null && player.c()) {
            playButton.setVisibility(GONE);
            playerView.setVisibility(VISIBLE);
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverView.setVisibility(GONE);
                }
            }, 50);
        }

    }

    public Video getVideo() {
        return video;
    }

    //绑定播放器
    public void bindPlayer(final x player, final boolean playWhenReady) {
        // The player is stored even when video is null, so the tap handlers and setVideo can use
        // it before binding finishes.
        this.player = player;

        // Reloads both guide flags from preferences on every bind, so a guide seen in another view
        // counts here too.
        doubleLikeGuideShown = PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.videoDoubleLikeGuide, false);
        slidingGuideShown = PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.videoSlidingGuide, false);

        // When setVideo has not run yet, binding is retried every 500 ms. For example, with
        // retryCount starting at 0, retries run at counts 0, 1, 2 and 3, and a fifth call finds 4
        // > 3 and gives up.
        if (video == null) {
            if (retryCount > MAX_RETRY_COUNT) {
                return;
            }
            ++retryCount;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindPlayer(player, playWhenReady);
                }
            }, 500);
            return;
        }

        if (player != null) {
            // Calls player.h() before attaching the new source, the same call releasePlayer makes.
            player.h();

            // Announces loading for this video id until the ready state posts false.
            postPlayState(true);

            if (playerView != null) {
                playerView.setPlayer(player);
                // The built-in controller is off because playback is controlled by the taps on
                // mPraiseLayout.
                playerView.setUseController(false);
            }

            com.google.android.exoplayer2.source.k mediaSource;
            // Audit status -1 or 0 plays the videoUnMark URL and any other status plays
            // video.video, so setVideoAudit must run before binding for the right URL to be
            // chosen.
            if (-1 == auditStatus || auditStatus == 0){
                 mediaSource = new com.google.android.exoplayer2.source.k(Uri.parse(UrlResolver.resolveUrl(video.videoUnMark)),
                        dataSourceFactory, new com.google.android.exoplayer2.c.c_2(), null, null);
            }else {
                 mediaSource = new com.google.android.exoplayer2.source.k(Uri.parse(UrlResolver.resolveUrl(video.video)),
                        dataSourceFactory, new com.google.android.exoplayer2.c.c_2(), null, null);
            }

            // Registers playerListener before the source is set, so the listener sees every state
            // change of this load.
            player.a(playWhenReady);
            player.a(playerListener);
            player.a(new l(mediaSource));

            // A new timer spans the whole video, for example 15000 ms for a 15 s video with 1 s
            // ticks; it is only started when playerListener first sees state 3.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new IntervalTimer(video.duration * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                }
            };

            // Counts bytes received by the whole app uid, so any other download during playback is
            // included in the speed figure.
            trafficStartBytes = TrafficStats.getUidRxBytes(getContext().getApplicationContext().getApplicationInfo().uid);
        }
    }

    /**
     * Sends the video id with player.m() and player.l() as strings to reportWatchProgress, and
     * does nothing if either value is zero or less. The result is ignored whether it succeeds or
     * fails.
     */
    private static void reportTraffic(Video video, x player) {
        if (video == null || player == null || player.m() <= 0 || player.l() <= 0) {
            return;
        }

        VideoRepository.getService()
                .reportWatchProgress(String.valueOf(video.id), String.valueOf(player.m()), String.valueOf(player.l()))
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiSubscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                    }

                    @Override
                    public void onFailure(ApiException e) {
                    }
                });
    }

    public void releasePlayer(x player) {
        // Runs first so player.m() and player.l() are read before the player is touched below.
        reportTraffic(video, player);

        coverView.setVisibility(VISIBLE);
        // Shows the cover again so the view looks right when it is reused for another video.
        playerView.setVisibility(GONE);

        if (player != null) {
            player.h();
            player.b(playerListener);
        }

        if (playerView != null) {
            playerView.setPlayer(null);
        }

        // Resets playback state, the first-play flag and the load timestamp, so the next bind
        // reports its load as a first play.
        playbackState = 1;

        firstPlay = true;

        loadStartTime = 0;

        if (countDownTimer != null) {
            // Elapsed time is the timer's span minus what remains. For example, a 10000 ms timer
            // with 3000 ms left gives allTime 7000 and ratio 0.7.
            float allTime = countDownTimer.getMillisInFuture() - countDownTimer.getMillisUntilFinished();
            float ratio = allTime / countDownTimer.getMillisInFuture();
            // play_video_complete is sent only when the timer has no time left, meaning the whole
            // duration was played.
            if (countDownTimer.getMillisUntilFinished() <= 0) {
                Analytics.INSTANCE.newEvent("play_video_complete")
                        .addParam("play_page", HistoryManager.getInstance().getLast())
                        .send();
            }
            // Only plays above 60% report play_video_valid. A zero-length timer gives 0/0 = NaN,
            // which fails this test, so no speed is computed then.
            if (ratio > VALID_PLAY_RATIO) {
                long trafficEndBytes = TrafficStats.getUidRxBytes(getContext().getApplicationContext().getApplicationInfo().uid);
                // The byte difference is divided by 1024 in long arithmetic before dividing by
                // milliseconds, giving KB per ms. For example, 2,048,000 bytes over 7000 ms is
                // 2000 / 7000 and is reported as "0.29".
                float speedKBytes = (trafficEndBytes - trafficStartBytes) / 1024L / allTime;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                Analytics.INSTANCE.newEvent("play_video_valid")
                        .addParam("video_id", String.valueOf(video.id))
                        .addParam("video_class", String.valueOf(video.cid))
                        .addParam("play_page", HistoryManager.getInstance().getLast())
                        .addParam("video_secondary_class", String.valueOf(video.tagId))
                        .addParam("speed", decimalFormat.format(speedKBytes))
                        .send();
            }
            countDownTimer.cancel();
        }

        // Cleared so a later release without a new bind has no stale starting count.
        trafficStartBytes = 0;

    }

    @Override
    public void onRefresh() {
        // The share dialog needs an Activity context and a bound video; otherwise nothing happens.
        Context context = getContext();
        if (context instanceof Activity) {
            if (video != null) {
                new ShareDialog((Activity) context, UrlResolver.resolveRelativeUrl(video.thumb), video.title, video.shareUrl, video.id, video.traceId, "share_type_short_video").show();
            }
        }
    }

    @Override
    public void onSubmitText(String s) {

        // Exits without a bound video, and also when checkLoginState reports true.
        if (video == null) {
            return;
        }

        if (ServiceHolder.INSTANCE.getUserService().checkLoginState(getContext())) {
            return;
        }

        // Replaces the shared dialog's submit listener before showing it, so the text is posted as
        // a top-level comment on the current video.
        if (commentInputDialog != null) {
            commentInputDialog.setOnSubmitListener(new CommentInputDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    // While a previous comment is still sending, a new submit is dropped; the
                    // early return also skips dismiss, so the dialog stays open.
                    if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                        return;
                    }
                    // The comment carries the video id and the video's traceId along with the
                    // typed text.
                    Comment newComment = new Comment();
                    newComment.content = text;
                    newComment.videoId = video.id;
                    newComment.traceId = video.traceId;
                    commentSubscription = VideoRepository.getService().postComment(video.id, newComment)
                            .compose(RxTransformers.defaultSchedulers())
                            .compose(RxTransformers.errorsToAppException())
                            .subscribe(new ApiSubscriber<Comment>() {
                                @Override
                                public void onNext(Comment resultComment) {
                                    ToastUtils.show(R.string.comment_suc);
                                    if (video != null){
                                        // Only the local count is increased, by one per successful
                                        // post.
                                        video.commentCount+=1;
                                    }
                                    // Shows the raw number, unlike setVideo, which shows
                                    // getCommentCountStr.
                                    commentCountView.setText(String.valueOf(video.commentCount));

                                    if (commentDialog != null) {
                                        // Reloads the list only if the comment dialog has been
                                        // created.
                                        commentDialog.loadComments(false);
                                    }
                                    EventBus.getDefault().post(new VideoUpdateEvent(video, 3));
                                    Analytics.INSTANCE.newEvent("comment_video")
                                            .addParam("video_class", String.valueOf(video.cid))
                                            .addParam("video_secondary_class", String.valueOf(video.tagId))
                                            .addParam("comment_class", "comment")
                                            .send();
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    ToastUtils.show(R.string.comment_fail);
                                }
                            });

                    // Dismisses as soon as the request is sent, without waiting for the result;
                    // failures are shown only as a toast.
                    commentInputDialog.dismiss();
                }
            });
            commentInputDialog.show();
        }
    }

    @Override
    public void onSubmitReply(String commentId, final int replyId) {

        if (video == null) {
            return;
        }

        if (ServiceHolder.INSTANCE.getUserService().checkLoginState(getContext())) {
            return;
        }

        // The shared dialog's listener now posts a reply to commentId and replyId with the video's
        // traceId.
        if (commentInputDialog != null) {
            commentInputDialog.setOnSubmitListener(new CommentInputDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    // Uses its own subscription, so a pending reply blocks only another reply, not
                    // a new comment.
                    if (replySubscription != null && !replySubscription.isUnsubscribed()) {
                        return;
                    }
                    ReplyMsg replyMsg = new ReplyMsg();
                    replyMsg.setContent(text);
                    replySubscription = VideoRepository.getService().postReply(replyMsg, commentId, replyId, video.traceId)
                            .compose(RxTransformers.defaultSchedulers())
                            .compose(RxTransformers.errorsToAppException())
                            .subscribe(new ApiSubscriber<Reply>() {
                                @Override
                                public void onNext(Reply resultReply) {
                                    ToastUtils.show(R.string.reply_suc);
                                    if (commentDialog != null) {
                                        commentDialog.loadComments(false);
                                    }
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    ToastUtils.show(R.string.reply_fail);
                                }
                            });

                    commentInputDialog.dismiss();
                }
            });
            commentInputDialog.show();
        }
    }

    @Override
    public void onSubmitReplyPaged(String commentId, final int replyId, final int videoId) {

        if (video == null) {
            return;
        }

        if (ServiceHolder.INSTANCE.getUserService().checkLoginState(getContext())) {
            return;
        }

        // Same flow as onSubmitReply, but the message's reply id is set from the videoId parameter
        // and the request is tracked in replyToReplySubscription.
        if (commentInputDialog != null) {
            commentInputDialog.setOnSubmitListener(new CommentInputDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    if (replyToReplySubscription != null && !replyToReplySubscription.isUnsubscribed()) {
                        return;
                    }
                    ReplyMsg replyMsg = new ReplyMsg();
                    replyMsg.setContent(text);
                    replyMsg.setReplyId(videoId);

                    replyToReplySubscription = VideoRepository.getService().postReply(replyMsg, commentId, replyId, video.traceId)
                            .compose(RxTransformers.defaultSchedulers())
                            .compose(RxTransformers.errorsToAppException())
                            .subscribe(new ApiSubscriber<Reply>() {
                                @Override
                                public void onNext(Reply resultReply) {
                                    ToastUtils.show(R.string.reply_suc);
                                    if (commentDialog != null) {
                                        commentDialog.loadComments(false);
                                    }
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    ToastUtils.show(R.string.reply_fail);
                                }
                            });

                    commentInputDialog.dismiss();
                }
            });
            commentInputDialog.show();
        }
    }

    @Override
    public void onCommentSelected(final Comment comment) {
        if (video == null) {
            return;
        }

        if (ServiceHolder.INSTANCE.getUserService().checkLoginState(getContext())) {
            return;
        }

        // Deletes the selected comment. Integer.parseInt throws NumberFormatException if
        // comment.videoId is not a decimal integer. The request is not stored, so
        // onDetachedFromWindow does not cancel it.
        VideoRepository.getService().deleteComment(Integer.parseInt(comment.videoId), comment.id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiSubscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        ToastUtils.show(R.string.del_suc);
                        if (commentDialog != null) {
                            commentDialog.loadComments(false);
                        }
                        // On success the local count drops by one and the raw number is shown.
                        if (video != null){
                            video.commentCount-=1;
                            commentCountView.setText(String.valueOf(video.commentCount));
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.show(R.string.del_fail);
                    }
                });
    }

    @Override
    public void onCommentDeleted(Comment comment) {

    }

    @Override
    public void onReplySelected(Reply reply) {

        if (video == null) {
            return;
        }

        if (ServiceHolder.INSTANCE.getUserService().checkLoginState(getContext())) {
            return;
        }

        // Deletes the reply by its video, comment and reply ids; on success only a toast is shown.
        VideoRepository.getService().deleteReply(reply.videoId, reply.commentId, reply.id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiSubscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        ToastUtils.show(R.string.del_suc);

                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.show(R.string.del_fail);
                    }
                });
    }

    @Override
    public void onDeleteText(String userId) {
        // Opens the profile screen for the given user id.
        OtherInfoActivity.start(getContext(),userId);
    }

    public void setVideoAudit(int auditStatus) {
        // The stored status is also read later by the double-tap handler and by bindPlayer.
        this.auditStatus =  auditStatus;
        // Status -1 or 0 hides the like button and all counts and hides the bottom bar. The other
        // branch shows the counts again but leaves the bottom bar as it was.
        if (-1 == auditStatus || auditStatus == 0){
            likeButton.setVisibility(INVISIBLE);
            praiseCountView.setVisibility(INVISIBLE);
            shareCountView.setVisibility(INVISIBLE);
            commentCountView.setVisibility(INVISIBLE);
            setBottomVisible(false);
        } else {
            likeButton.setVisibility(VISIBLE);
            praiseCountView.setVisibility(VISIBLE);
            shareCountView.setVisibility(VISIBLE);
            commentCountView.setVisibility(VISIBLE);
        }
    }

    //设置点赞状态
    public void setLikeState(Video video) {
        // Replaces the bound video, updates the button to its like state and redraws the like
        // count; the relationship field keeps the object set in setVideo.
        if (video.relationship.isVideoPraise()) {
            likeButton.setLiked(true);
        } else {
            likeButton.setLiked(false);
        }
        this.video = video;
        praiseCountView.setText(video.getPraiseCountStr());
    }

    public void refreshPraise() {
        // Redraws the like button and count from the current video. It does nothing without a
        // video and leaves the button alone when there is no relationship.
        if (video != null) {
            if (video.relationship != null) {
                if (video.relationship.isVideoPraise()) {
                    likeButton.setLiked(true);
                } else {
                    likeButton.setLiked(false);
                }
            }
            praiseCountView.setText(video.getPraiseCountStr());
        }
    }

    /**
     * Sets the button directly and reads video for the count, so it needs a bound video.
     */
    public void setPraise(boolean praised) {
        if (praised) {
            likeButton.setLiked(true);
        } else {
            likeButton.setLiked(false);
        }
        praiseCountView.setText(video.getPraiseCountStr());
    }

    //点赞事件
    public void togglePraise() {
        // Without a video or relationship nothing is toggled.
        if (video == null || video.relationship == null) {
            return;
        }

        // Unsubscribes the previous like request so only the latest toggle's callbacks run.
        if (praiseSubscription != null) {
            praiseSubscription.unsubscribe();
        }

        // The change is made locally first: count, flag, button and event all update before the
        // request. For example, 10 likes, not liked, becomes 11 and liked. A failed request only
        // prints the stack trace and the local change is kept.
        if (video.relationship.isVideoPraise()) {
            --video.praiseCount;
            video.relationship.setIsVideoPraise(false);
            setPraise(false);
            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));
            praiseSubscription = VideoRepository.getService().unpraiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiSubscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {

                        }

                        @Override
                        public void onFailure(ApiException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    });

            Analytics.INSTANCE.newEvent("cancel_like_video")
                    .addParam("play_page", HistoryManager.getInstance().getLast())
                    .send();
        } else {
            ++video.praiseCount;
            video.relationship.setIsVideoPraise(true);
            setPraise(true);
            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));
            praiseSubscription = VideoRepository.getService().praiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiSubscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {

                        }

                        @Override
                        public void onFailure(ApiException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    });

            Analytics.INSTANCE.newEvent("like_video")
                    .addParam("play_page", HistoryManager.getInstance().getLast())
                    .send();
        }
    }

    /**
     * Must be set before toggleFollow can send follow requests.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    //播放器
    private x player;

    /**
     * Registered in bindPlayer and removed in releasePlayer; it drives the cover, the play button,
     * the timer, the loading events and the load analytics.
     */
    private s.a_2 playerListener = new PlayerEventListener() {
        //播放状态改变
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            if (state == 3) {
                // The cover is hidden 50 ms after the player view is shown, and only while
                // player.c() is true.
                if (player != null && player.c()) {
                    playButton.setVisibility(GONE);
                    playerView.setVisibility(VISIBLE);


                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coverView.setVisibility(GONE);
                        }
                    }, 50);
                }

                // The first ready state starts the timer; later ones resume it after a pause.
                if (countDownTimer != null) {
                    if (countDownTimer.isStarted()) {
                        countDownTimer.resume();
                    } else {
                        countDownTimer.start();
                    }
                }

                postPlayState(false);


                // The first buffering records loadStartTime while firstPlay stays true, so the
                // next ready state logs play_video with the load time. A later buffering finds
                // loadStartTime > 0, sets firstPlay to false and restarts the clock, so its ready
                // state logs play_video_timeout with the stall time.
                if (firstPlay) {
                    long time = System.currentTimeMillis() - loadStartTime;
                    if (time > 0 && video != null) {
                        Analytics.INSTANCE.newEvent("play_video")
                                .addParam("video_class", String.valueOf(video.cid))
                                .addParam("video_origin", HistoryManager.getInstance().getSecondLast())
                                .addParam("load_result", "success")
                                .addParam("load_duration", String.valueOf(time))
                                .addParam("video_secondary_class", String.valueOf(video.tagId))
                                .addLongParamWithDuration("load_duration", time)
                                .send();
                    }
                } else {
                    long time = System.currentTimeMillis() - loadStartTime;
                    if (time > 0 && video != null) {
                        Analytics.INSTANCE.newEvent("play_video_timeout")
                                .addParam("video_id", String.valueOf(video.id))
                                .addLongParamWithDuration("duration", time)
                                .addParam("load_duration", String.valueOf(time))
                                .addParam("play_page", HistoryManager.getInstance().getLast())
                                .send();
                    }
                }
            }
            // In state 4 the play button and cover come back.
            if (state == 4) {
                playButton.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
            }

            if (state == 2) {
                // Buffering announces loading again for this video id.
                postPlayState(true);

                if (loadStartTime > 0) {
                    firstPlay = false;
                }

                loadStartTime = System.currentTimeMillis();
            }

            playbackState = state;
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Shows a toast on every playback error; the view state is left as it is.
            super.onPlayerError(error);
            ToastUtils.show(R.string.video_play_error);
        }

        @Override
        public void onPositionDiscontinuity() {
            super.onPositionDiscontinuity();
            // The first discontinuity while either guide is still unseen marks both as seen and
            // posts LoginEvent once. These flags are not saved here, so bindPlayer reloads them
            // from preferences.
            if (!doubleLikeGuideShown || !slidingGuideShown) {
                discontinuityCount++;
                if (discontinuityCount >= 1) {
                    doubleLikeGuideShown = true;
                    slidingGuideShown = true;
                    EventBus.getDefault().post(new LoginEvent());
                }
            }
        }
    };


    /**
     * Posts a VideoLoadingEvent with the current video id; nothing is posted when no video is
     * bound.
     */
    private void postPlayState(boolean loading) {
        if (video != null) {
            EventBus.getDefault().post(new VideoLoadingEvent(video.id, loading));
        }
    }


    /**
     * Increases only the local share count and refreshes its label; no request is sent.
     */
    public void addShareCount() {
        if (video == null || shareCountView == null) {
            return;
        }
        ++video.shareCount;
        shareCountView.setText(video.getShareCountStr());
    }

    /**
     * Only events for this video's author apply; a null user id on either side skips the event.
     * Matching events update the shared relationship and animate the button to the new state.
     */
    public void onFollowChanged(FollowChangedEvent event) {
        if (video == null || video.user == null || video.user.getUserId() == null || !video.user.getUserId().equals(event.userId)) {
            return;
        }
        if (relationship != null) {
            relationship.setFollowing(event.following);
        }
        animateFollow(true, event.following);
    }
}
