/*
 * More-actions sheet for one video, extending ShareDialog with the video's thumbnail, title, share
 * URL, id and trace id. The constructor finds the extra entries and sets their state from
 * video.relationship and praiseCount. onClick then sends each tap to report, praise, favourite,
 * not-interested, download, follow or copy-link handling. Praise and favourite call
 * VideoRepository, and follow calls the user service. Each toggle changes the views, the shared
 * Video object and the PlaybackCallback only after its request succeeds, then posts an EventBus
 * event. Favourite and follow need login through checkLogin. Each toggle keeps its latest request
 * in a subscription field, and dismiss cancels any pending praise or favourite request.
 */
package com.cynefen.shortvideo.widget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.HistoryManager;
import app.media.ServiceHolder;
import app.media.VideoDownloader;
import app.news.UrlResolver;
import app.recycler.ToastUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.base.LifecycleActivity;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.StringIntPair;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.util.PlaybackCallback;

import event.FollowChangedEvent;
import event.VideoUpdateEvent;

import model.FollowsInfo;
import model.Video;

import org.greenrobot.eventbus.EventBus;

import widget.ShareDialog;

import java.lang.ref.WeakReference;

/**
 * 视频/动态更多弹窗
 * 1.分享
 * 2.点赞
 * 3.收藏
 * 4.关注
 * 5.下载
 * 6.不感兴趣
 * 7.举报
 */
public class VideoMoreDialog extends ShareDialog implements View.OnClickListener {

    /**
     * Taken from activityRef at construction. It is used for the report dialog, the download, the
     * follow calls, checkLogin and toasts.
     */
    private Activity activity;
    // 视频数据
    private Video video;

    //view
    private LinearLayout praiseView, favoriteView, focusView, reportView, noInterestView;
    private TextView favoriteText, focusText, praiseCountText;

    //Subscription
    private rx.Subscription praiseSubscription, dislikeSubscription, favoriteSubscription;

    public static final int TYPE_SHARE = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_REPORT = 3;
    private int sourceType = 0;
    /**
     * Starts as an empty callback, so the toggles can call it without null checks; setListener
     * replaces it.
     */
    private PlaybackCallback listener = new PlaybackCallback() {
    };

    private WeakReference<Activity> activityRef;

    // 构造方法
    public VideoMoreDialog(@NonNull Activity activity, Video video, String action, int sourceType) {
        // video must be non-null, since its fields are read before the superclass constructor
        // runs.
        super(activity, UrlResolver.resolveRelativeUrl(video.thumb), video.title, video.shareUrl, video.id, video.traceId, action);
        this.activityRef = new WeakReference<Activity>(activity);
        this.activity = activityRef.get();
        this.video = video;
        this.sourceType = sourceType;
        // initViews runs only after the superclass constructor, because it looks up views in this
        // dialog's layout.
        initViews();
    }

    // 获取布局ID
    @Override
    public int getLayoutId() {
        // The layout must contain every id looked up in initViews and onClick. Otherwise
        // findViewById returns null and the listener and state calls there fail.
        return R.layout.dialog_short_video_more_share;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 获取View实例
        praiseView = (LinearLayout) findViewById(R.id.more_praise);
        favoriteView = (LinearLayout) findViewById(R.id.more_favorite);
        focusView = (LinearLayout) findViewById(R.id.more_focus);
        noInterestView = (LinearLayout) findViewById(R.id.moreNoInterest);
        praiseCountText = (TextView) findViewById(R.id.tv_praise_num);
        favoriteText = (TextView) findViewById(R.id.tvFavorite);
        focusText = (TextView) findViewById(R.id.tvFocus);
        reportView = (LinearLayout) findViewById(R.id.more_report);
        // 设置点击事件
        findViewById(R.id.more_download).setOnClickListener(this); //下载
        findViewById(R.id.more_praise).setOnClickListener(this); //点赞
        findViewById(R.id.more_favorite).setOnClickListener(this); //收藏
        findViewById(R.id.more_focus).setOnClickListener(this); //关注
        findViewById(R.id.moreNoInterest).setOnClickListener(this); //不感兴趣
        findViewById(R.id.more_report).setOnClickListener(this); //举报
        findViewById(R.id.more_copy_link).setOnClickListener(this); //复制链接

        // state
        // 点赞数量
        praiseCountText.setText(getContext().getString(R.string.praise_num, video.getPraiseCountStr()));
        // 是否点赞
        praiseView.setSelected(video.relationship.isVideoPraise());
        // 是否收藏
        favoriteView.setSelected(video.relationship.isVideoFavorite());
        // 是否关注
        focusView.setSelected(video.relationship.isFollowing());
        // The label and the selected state come from the same flag, and the toggles below always
        // change them together.
        if (video.relationship.isFollowing()) {
            focusText.setText(R.string.cancel_focus);
        } else {
            focusText.setText(R.string.following_some_one);
        }
        // 是否收藏
        if (video.relationship.isVideoFavorite()) {
            favoriteText.setText(R.string.collected);
        } else {
            favoriteText.setText(R.string.play_favorite);
        }

        // hide
        findViewById(R.id.llCopyLink).setVisibility(View.GONE); //复制链接
    }

    /**
     * 隐藏关注与举报
     */
    public void hideFollowAndReport() {
        // Uses fields that initViews set during construction, so it can be called at any time
        // after the constructor returns.
        focusView.setVisibility(View.GONE);
        reportView.setVisibility(View.GONE);
    }

    /**
     * 设置监听
     */
    public void setListener(PlaybackCallback listener) {
        // Passing null would make the next successful toggle fail, because the callbacks are
        // invoked without a check.
        this.listener = listener;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Ids are compared in an if-else chain, and a view id not listed here is ignored.
        int id = v.getId();
        // 举报
        if (id == R.id.more_report) {
            new ReportDialog(activity, video).show();
            dismiss();
        }
        // 点赞
        else if (id == R.id.more_praise) {
            togglePraise();
        }
        // 收藏
        else if (id == R.id.more_favorite) {
            toggleFavorite();
        }
        // 不感兴趣
        else if (id == R.id.moreNoInterest) {
            dislikeVideo();
        }
        // 下载
        else if (id == R.id.more_download) {
            // Download fetches video.videoMerge after UrlResolver.resolveUrl, not shareUrl or
            // thumb.
            new VideoDownloader(activity).downloadVideo(UrlResolver.resolveUrl(video.videoMerge));
        }
        // 关注
        else if (id == R.id.more_focus) {
            toggleFollow();
        }
        // 复制链接
        else if (id == R.id.more_copy_link) {
            // initViews hides llCopyLink. Forwarding the click to it keeps its behaviour reachable
            // from the more_copy_link entry.
            View view = findViewById(R.id.llCopyLink);
            if (view != null) {
                view.performClick();
            }
        }
    }

    private void togglePraise() {
        // Any praise request still in flight is cancelled first, so only the latest tap's result
        // changes the views and the count. Praise does not go through checkLogin.
        if (praiseSubscription != null) praiseSubscription.unsubscribe();

        // The direction depends on the state at tap time, and that state flips only on success.
        // For example, a video that is not praised and has praiseCount 10 sends praiseVideo, and
        // on success shows 11 and is marked praised.
        if (video.relationship.isVideoPraise()) {
            //取消点赞
            praiseSubscription = VideoRepository.getService()
                    .unpraiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onNext(Void data) {
                            praiseView.setSelected(false);
                            // The shared Video object is changed in place, so anything holding the
                            // same instance sees the new count and flag.
                            video.praiseCount -= 1;
                            praiseCountText.setText(getContext().getString(R.string.praise_num, video.getPraiseCountStr()));
                            video.relationship.setIsVideoPraise(false);
                            listener.onPlayingChanged(false);
                            // Praise changes post VideoUpdateEvent with 2, and favourite changes
                            // post it with 1.
                            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));
                            //cancel_like_video: 取消点赞视频包含参数：play_page
                            Analytics.INSTANCE.newEvent("cancel_like_video")
                                    .addParam("play_page", HistoryManager.getInstance().getLast())
                                    .send();
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // On failure the views and video stay as they were, and the error
                            // message is shown.
                            ToastUtils.show(e.getMessage());
                        }
                    });
        } else {
            //点赞
            praiseSubscription = VideoRepository.getService()
                    .praiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onNext(Void data) {
                            praiseView.setSelected(true);
                            video.praiseCount += 1;
                            praiseCountText.setText(getContext().getString(R.string.praise_num, video.getPraiseCountStr()));
                            video.relationship.setIsVideoPraise(true);
                            listener.onPlayingChanged(true);
                            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));
                            // The like event carries the video's class and secondary class, while
                            // the cancel event above carries only play_page.
                            Analytics.INSTANCE.newEvent("like_video")
                                    .addParam("video_class", String.valueOf(video.cid))
                                    .addParam("video_secondary_class", String.valueOf(video.tagId))
                                    .addParam("play_page", HistoryManager.getInstance().getLast())
                                    .send();
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // Only the like failure prints the stack trace before it shows the
                            // message.
                            ThrowableExtension.printStackTrace(e);
                            ToastUtils.show(e.getMessage());
                        }
                    });
        }
    }

    private void toggleFavorite() {
        // Without login, checkLogin clears the session and this method returns before any request
        // is made.
        if (!checkLogin()) return;
        // As with praise, a pending favourite request is cancelled first so that only the latest
        // tap counts.
        if (favoriteSubscription != null) favoriteSubscription.unsubscribe();
        // The direction follows the current favourite flag. In both branches an empty or missing
        // traceId is sent as "0".
        if (video.relationship.isVideoFavorite()) {
            //取消收藏
            favoriteSubscription = VideoRepository.getService()
                    .removeFavorite(video.id, TextUtils.isEmpty(video.traceId) ? "0" : video.traceId)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onNext(Void data) {
                            favoriteView.setSelected(false);
                            favoriteText.setText(R.string.play_favorite);
                            video.relationship.setIsVideoFavorite(false);
                            // onLoadingChanged receives the new favourite state: false here and
                            // true after adding.
                            listener.onLoadingChanged(false);
                            EventBus.getDefault().post(new VideoUpdateEvent(video, 1));
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            ToastUtils.show(e.getMessage());
                        }
                    });
        } else {
            //添加收藏
            favoriteSubscription =
                    VideoRepository.getService().addFavorite(video.id, TextUtils.isEmpty(video.traceId) ? "0" : video.traceId)
                            .compose(RxTransformers.defaultSchedulers())
                            .compose(RxTransformers.errorsToAppException())
                            .subscribe(new ApiObserver<Void>() {
                                @Override
                                public void onNext(Void data) {
                                    favoriteView.setSelected(true);
                                    favoriteText.setText(R.string.collected);
                                    video.relationship.setIsVideoFavorite(true);
                                    listener.onLoadingChanged(true);
                                    EventBus.getDefault().post(new VideoUpdateEvent(video, 1));
                                    //collection_video: 收藏视频包含参数：play_page，video_class，video_secondary_class
                                    Analytics.INSTANCE.newEvent("collection_video")
                                            .addParam("video_class", String.valueOf(video.cid))
                                            .addParam("video_secondary_class", video.tagId)
                                            .addParam("play_page", HistoryManager.getInstance().getLast())
                                            .send();
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    ToastUtils.show(e.getMessage());
                                }
                            });
        }
    }

    private void toggleFollow() {
        if (!checkLogin()) return;
        // Following oneself is refused with a tip before any request is made.
        if (video.user.getUserId().equals(ServiceHolder.INSTANCE.getUserService().getUserId())) {
            ToastUtils.show(R.string.focus_self);
            return;
        }
        // cancel follow
        if (video.relationship.isFollowing()) {
            // Both branches act only when the host is a LifecycleActivity, which the user service
            // calls require. For any other activity the tap does nothing.
            if (activity instanceof LifecycleActivity) {
                // Unfollow goes through getFollowers, and follow goes through getFollows below.
                // The returned follow count is passed to onProgressChanged and to the
                // FollowChangedEvent.
                ServiceHolder.INSTANCE.getUserService().getFollowers((LifecycleActivity) activity, video.user.getUserId(), new ApiObserver<FollowsInfo>() {
                    @Override
                    public void onNext(FollowsInfo data) {
                        focusView.setSelected(false);
                        focusText.setText(R.string.following_some_one);
                        video.relationship.setFollowing(false);
                        listener.onProgressChanged(false, data.getFollowCount());
                        ToastUtils.show(R.string.cancel_focus_succ);
                        EventBus.getDefault().post(new FollowChangedEvent(video.user, video.relationship, data.getFollowCount()));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.show(e.getMessage());
                    }
                });
            }
        } else {
            // follow
            if (activity instanceof LifecycleActivity) {
                ServiceHolder.INSTANCE.getUserService().getFollows((LifecycleActivity) activity, video.user.getUserId(), new ApiObserver<FollowsInfo>() {
                    @Override
                    public void onNext(FollowsInfo data) {
                        focusView.setSelected(true);
                        focusText.setText(R.string.cancel_focus);
                        video.relationship.setFollowing(true);
                        listener.onProgressChanged(true, data.getFollowCount());
                        ToastUtils.showWithAvatar(R.string.focus_succ, video.user.getAvatar());
                        EventBus.getDefault().post(new FollowChangedEvent(video.user, video.relationship, data.getFollowCount()));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A follow failure uses ToastHelper with the activity, while an unfollow
                        // failure uses ToastUtils.
                        if (activity != null) {
                            ToastHelper.showShortToast(activity, e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void dismiss() {
        // Only the praise and favourite requests are cancelled here; a dislike request already
        // sent keeps running.
        super.dismiss();
        // Unsubscribing drops pending results, so the views of a closed dialog are not changed
        // afterwards.
        if (praiseSubscription != null) praiseSubscription.unsubscribe();
        if (favoriteSubscription != null) favoriteSubscription.unsubscribe();
    }

    /**
     * Returns true when the user is logged in. Otherwise it clears the session with the activity
     * and returns false, and the caller stops.
     */
    private boolean checkLogin() {
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn())
            return true;
        ServiceHolder.INSTANCE.getUserService().clearSession(activity);
        return false;
    }

    private void dislikeVideo() {
        // A tap while the previous dislike request is still subscribed is ignored, so repeated
        // taps neither log nor send twice.
        if (dislikeSubscription != null && !dislikeSubscription.isUnsubscribed()) return;
        Analytics.INSTANCE.newEvent("dislike_video")
                .addParam("video_class", String.valueOf(video.cid))
                .addParam("video_secondary_class", video.tagId)
                .addParam("play_page", HistoryManager.getInstance().getLast())
                .send();
            // The request is not awaited. The event, tip and dismiss below run at once, and both
            // callbacks ignore the result.
            dislikeSubscription = VideoRepository.getService()
                    .markNotInterested(video.id, TextUtils.isEmpty(video.traceId) ? "0" : video.traceId)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onNext(Void data) {

                        }

                        @Override
                        public void onFailure(ApiException e) {
                        }
                    });
        // Posted before the server answers, so subscribers act on the dislike even if the request
        // later fails.
        EventBus.getDefault().post(new StringIntPair(video.id, video.type));
        ToastUtils.show(R.string.tip_will_reduce_there);
        dismiss();
    }
}
