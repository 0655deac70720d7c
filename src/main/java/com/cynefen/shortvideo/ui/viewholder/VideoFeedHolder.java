/*
 * Binds one video in the feed: cover, author, counts and actions, plus inline playback in
 * playerContainer through the shared PlayerManager. bind rewires every click handler for the new
 * video and cancels any like request left from the previous one. The like button and its container
 * share one listener, which sends praise or unpraise based on the video's stored relationship and
 * updates model and views from the response. playVideo hands playerListener to the player, whose
 * callbacks hide the cover and text during playback and restore them on stop or reset. openDetail
 * passes the video and container to the detail presenter instead.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.util.PlaybackCallback;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.cynefen.shortvideo.widget.VideoMoreDialog;
import com.cynefen.utils.image.ImageLoader;

import app.news.UrlResolver;
import app.media.HistoryManager;
import format.DurationFormatter;

import widget.ShareDialog;

import model.Video;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class VideoFeedHolder extends RecyclerView.ViewHolder {

    private TextView descView;
    private TextView upCountView;
    private LikeButton likeButton;
    private TextView commentCountView;
    private ImageView thumbView;
    private TextView timeView;
    private LinearLayout playerContainer;
    private ImageView moreButton;
    private LinearLayout shareButton;
    private TextView durationView;
    private RelativeLayout detailLayout;
    private ProgressBar progressBar;

    private ImageView avatarView;
    private TextView nicknameView;
    private View playLayout;
    private LinearLayout likeContainer;
    private LinearLayout commentButton;
    /**
     * The in-flight like or unlike request; at most one is kept, and it is cancelled on rebind or
     * before a new request, so a late response cannot change a row that now shows another video.
     */
    private Subscription subscription;

    public VideoFeedHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        shareButton = (LinearLayout) itemView.findViewById(R.id.share);
        moreButton = (ImageView) itemView.findViewById(R.id.more);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        descView = (TextView) itemView.findViewById(R.id.tvDesc);
        upCountView = (TextView) itemView.findViewById(R.id.tvUpCount);
        likeButton = (LikeButton) itemView.findViewById(R.id.vUp);
        commentCountView = (TextView) itemView.findViewById(R.id.tvCommentCount);
        thumbView = (ImageView) itemView.findViewById(R.id.ivThumb);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        timeView = (TextView) itemView.findViewById(R.id.lastest_action_time);
        durationView = (TextView) itemView.findViewById(R.id.video_time);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
        playLayout = itemView.findViewById(R.id.llPlayLiear);
        playerContainer = (LinearLayout) itemView.findViewById(R.id.llExoPlayer);
        likeContainer = (LinearLayout) itemView.findViewById(R.id.tvUp);
        commentButton = (LinearLayout) itemView.findViewById(R.id.tvComment);
        detailLayout = (RelativeLayout) itemView.findViewById(R.id.enter_detail);
    }

    public void bind(final Video video) {
        Context context = itemView.getContext();
        if (subscription != null) subscription.unsubscribe();
        // A request cancelled above never reaches onNext or onFailure, so the button that a like
        // tap disabled is turned back on here.
        likeButton.setEnabled(true);
        commentCountView.setText(video.getCommentCountStr());
        ImageLoader.loadImage(
                context,
                UrlResolver.resolveRelativeUrl(video.thumb),
                thumbView);
        timeView.setText(video.getStandardDate());
        upCountView.setText(video.getPraiseCountStr());
        // The cover is made visible on every bind because onPlayingChanged hid it on whichever row
        // played last, and a recycled row may be that one.
        thumbView.setVisibility(View.VISIBLE);
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), video.user.getAvatar(), avatarView, R.drawable.icon_default_head);
        // An empty or null nickname clears the text so a recycled row does not keep the previous
        // author's name.
        if (!TextUtils.isEmpty(video.user.getNickname())) {
            nicknameView.setText(video.user.getNickname());
        } else {
            nicknameView.setText("");
        }

        moreButton.setOnClickListener(v -> {
            VideoMoreDialog dialog = new VideoMoreDialog((Activity) context, video, "share_type_short_video", 2);
            // The dialog reports back through this callback: the first method's flag becomes the
            // like state and the count is refreshed, the second recomputes isFriends, and both
            // close the dialog.
            dialog.setListener(new PlaybackCallback() {
                @Override
                public void onPlayingChanged(boolean isPlaying) {
                    likeButton.setEnabled(true);
                    likeButton.setLiked(isPlaying);
                    upCountView.setText(video.getPraiseCountStr());
                    dialog.dismiss();
                }

                @Override
                public void onProgressChanged(boolean focus, long progress) {
                    // isFriends is 1 only when isFollowed and isFollowing are both true, otherwise
                    // 0.
                    if(video.relationship.isFollowed() && video.relationship.isFollowing()) {
                        video.relationship.isFriends = 1;
                    } else {
                        video.relationship.isFriends = 0;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        });

        if (TextUtils.isEmpty(video.title)) {
            descView.setText("");
        } else {
            descView.setText(video.title);
        }

        shareButton.setOnClickListener(v -> {
            ShareDialog dialog = new ShareDialog(
                    (Activity) context,
                    UrlResolver.resolveRelativeUrl(video.thumb),
                    video.title,
                    video.shareUrl,
                    video.id,
                    video.traceId,
                    "share_type_short_video"
            );

            dialog.show();
        });

        durationView.setText(DurationFormatter.formatDuration(video.duration));
        // The initial state comes from the model, and the click listener below also decides from
        // the model, not from the button's visual state.
        likeButton.setLiked(video.relationship.isVideoPraise());
        // Shared by the like container and the like button. It toggles based on isVideoPraise, so
        // a tap on a liked video sends unpraise and a tap on an unliked video sends praise.
        View.OnClickListener listener = v -> {
            if (subscription != null) subscription.unsubscribe();
            if (video.relationship.isVideoPraise()) {
                subscription = VideoRepository.getService().unpraiseVideo(video.id)
                        .compose(RxTransformers.defaultSchedulers())
                        .compose(RxTransformers.errorsToAppException())
                        .subscribe(new ApiObserver<Void >() {
                            public void onNext(Void body) {
                                likeButton.setEnabled(true);
                                likeButton.setLiked(false);
                                // The count and flag change only after the server confirms: 12
                                // praises becomes 11, and the flag goes false.
                                video.praiseCount--;
                                upCountView.setText(video.getPraiseCountStr());
                                video.relationship.setIsVideoPraise(false);
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                // Restores the liked look after a failed unpraise; the count and
                                // flag are left unchanged.
                                ThrowableExtension.printStackTrace(e);
                                likeButton.setEnabled(true);
                                likeButton.setLiked(true);
                            }
                        });

            } else {
                subscription = VideoRepository.getService().praiseVideo(video.id)
                        .compose(RxTransformers.defaultSchedulers())
                        .compose(RxTransformers.errorsToAppException())
                        .subscribe(new ApiObserver<Void >() {
                            public void onNext(Void body) {
                                likeButton.setEnabled(true);
                                likeButton.setLiked(true);
                                video.praiseCount++;
                                upCountView.setText(video.getPraiseCountStr());
                                video.relationship.setIsVideoPraise(true);

                                // The like event is sent only after a confirmed praise, with
                                // category, tag and the last history entry as the play page.
                                Analytics.INSTANCE.newEvent("like_video")
                                        .addParam("video_class", String.valueOf(video.cid))
                                        .addParam("video_secondary_class", String.valueOf(video.tagId))
                                        .addParam("play_page", HistoryManager.getInstance().getLast())
                                        .send();
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                ThrowableExtension.printStackTrace(e);
                                likeButton.setEnabled(true);
                                // Restores the unliked look after a failed praise.
                                likeButton.setLiked(false);
                            }
                        });

            }
        };
        // Button taps disable the button until a response arrives, which blocks repeat taps while
        // a request is pending. The response handlers re-enable it. The parameter shadows the
        // field, so the field is named through VideoFeedHolder.this.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                VideoFeedHolder.this.likeButton.setEnabled(false);
                listener.onClick(likeButton);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                VideoFeedHolder.this.likeButton.setEnabled(false);
                listener.onClick(likeButton);
            }
        });

        likeContainer.setOnClickListener(listener);
        // Tapping the play area plays the video inline. The comment and detail areas go to
        // openDetail instead and differ only in the keyboard flag.
        playLayout.setOnClickListener(v -> playVideo(video));
        commentButton.setOnClickListener(v -> openDetail(video, true));
        detailLayout.setOnClickListener(v -> openDetail(video, false));
        avatarView.setOnClickListener(v -> {
            OtherInfoActivity.start(v.getContext(), video.user.getUserId());
        });

        // Sent on every bind, so a row scrolled away and back reports show_video again.
        Analytics.INSTANCE.newEvent("show_video")
                .addParam("video_class", String.valueOf(video.cid))
                .addParam("video_secondary_class", String.valueOf(video.tagId))
                .addParam("video_origin", HistoryManager.getInstance().getLast())
                .send();
    }

    // 视频列表页 点击直接播放视频
    public void playVideo(Video video) {
        // The shared player is reset before it is attached to this row's container with
        // playerListener, and play runs last, after the callback is in place.
        PlayerManager.getInstance().setControlsVisible(true);
        PlayerManager.getInstance().reset();
        PlayerManager.getInstance().attachQuietly(playerContainer, playerListener);
        PlayerManager.getInstance().play(itemView.getContext(), video, false);
    }

    // 将视频和播放器容器交给详情 presenter
    private void openDetail(Video video, boolean shouldOpenKeyboard) {
        // When no presenter instance exists, the tap does nothing.
        VideoDetailPresenter2 presenter = VideoDetailPresenter2.getInstance();
        if (presenter != null) {
            presenter.onVideoClicked(video);
            // shouldOpenKeyboard is true only from the comment button and false from the detail
            // area.
            presenter.onViewSelected(playerContainer, shouldOpenKeyboard);
        }
    }

    /**
     * Drives this row's overlay from player events. onStart shows the progress bar and hides the
     * play control. onPlayingChanged hides the cover, progress, text and avatar. onStop and
     * onReset restore them all in the same way.
     */
    private PlayerManager.PlayerCallback playerListener = new PlayerManager.PlayerCallback() {
        @Override
        public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            // Runs for both true and false, so pausing does not bring the cover back; only onStop
            // or onReset do.
            thumbView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            playLayout.setVisibility(View.INVISIBLE);
            if (descView != null)
                descView.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
            nicknameView.setVisibility(View.INVISIBLE);
            if (avatarView != null)
                avatarView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onBuffering() {
        }

        @Override
        public void onStop() {
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.VISIBLE);
            nicknameView.setVisibility(View.VISIBLE);
            if (thumbView != null)
                thumbView.setVisibility(View.VISIBLE);
            if (descView != null)
                descView.setVisibility(View.VISIBLE);
            if (avatarView != null)
                avatarView.setVisibility(View.VISIBLE);
            if (playLayout != null)
                playLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReset() {
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.VISIBLE);
            nicknameView.setVisibility(View.VISIBLE);
            if (thumbView != null)
                thumbView.setVisibility(View.VISIBLE);
            if (descView != null)
                descView.setVisibility(View.VISIBLE);
            if (avatarView != null)
                avatarView.setVisibility(View.VISIBLE);
            if (playLayout != null)
                playLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onClick() {
            // 通过 EventBus 发出单击事件
            OrientationEvent orientationEvent = new OrientationEvent();
            // Posts an OrientationEvent of type 1 on the default EventBus; the row does nothing
            // else on a player tap.
            orientationEvent.setType(1);
            EventBus.getDefault().post(orientationEvent);
        }
    };
}
