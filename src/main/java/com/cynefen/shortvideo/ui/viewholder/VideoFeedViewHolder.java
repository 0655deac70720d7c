/*
 * Binds one card of the short-video feed: thumbnail, author, title, duration, comment count, top
 * tag, and the like, follow, share, more, inline-play and open-detail actions. A like tap goes
 * through togglePraise. That method calls the praise or unpraise API and, on success, updates the
 * Video model and the end menu and posts a VideoUpdateEvent. A follow tap posts a
 * FollowChangedEvent. Inline play attaches the shared PlayerManager to playerContainer with
 * playerListener. That listener hides the card overlay while playing, restores it on reset and
 * sets up the end menu when playback completes. The video field holds the last bound item, and
 * both togglePraise and the end-menu actions read it.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.news.UrlResolver;
import app.recycler.DisplayUtils;
import app.recycler.ToastUtils;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.util.PlaybackCallback;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.cynefen.shortvideo.widget.EndMenu;
import com.cynefen.shortvideo.widget.VideoMoreDialog;
import com.cynefen.utils.image.ImageLoader;
import com.trello.rxlifecycle.LifecycleProvider;

import event.FocusGuideEvent;
import event.FollowChangedEvent;
import event.VideoUpdateEvent;

import app.media.HistoryManager;
import app.media.ServiceHolder;

import model.FollowsInfo;
import model.StoroKey;
import model.Video;

import org.greenrobot.eventbus.EventBus;

import widget.ShareDialog;

public class VideoFeedViewHolder extends RecyclerView.ViewHolder {

    private LikeButton likeButton;

    private ProgressBar progressBar;

    private TextView descView;

    private TextView commentCountView;

    private ImageView thumbView;

    private ImageView topTagView;

    private TextView nicknameView;

    private TextView durationView;

    private ImageView shareButton;

    private ImageView moreButton;
    /**
     * The last Video passed to bind. togglePraise and the end-menu listener read this field
     * instead of a captured parameter.
     */
    private Video video;
    private LinearLayout playerContainer;

    private ImageView avatarView;
    private ImageView followButton;

    private View playLayout;

    /**
     * Rebuilt on every completion and handed to the end menu. Its callbacks read the video field
     * as it stands when they are clicked.
     */
    private EndMenu.OnEndMenuClickListener endMenuListener;

    public VideoFeedViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        shareButton = itemView.findViewById(R.id.share);
        moreButton = itemView.findViewById(R.id.more);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        descView = itemView.findViewById(R.id.tvDesc);
        likeButton = itemView.findViewById(R.id.tvUpCount);
        topTagView = itemView.findViewById(R.id.tv_top_tag);

        commentCountView = itemView.findViewById(R.id.tvCommentCount);
        thumbView = itemView.findViewById(R.id.ivThumb);
        nicknameView = itemView.findViewById(R.id.tv_nickname);
        durationView = itemView.findViewById(R.id.video_time);

        followButton = itemView.findViewById(R.id.ivFocus);


        progressBar = itemView.findViewById(R.id.pb);
        playLayout = itemView.findViewById(R.id.llPlayLiear);

        playerContainer = itemView.findViewById(R.id.llExoPlayer);
    }

    /**
     * Every listener is either set or cleared on each call, because recycled holders would
     * otherwise keep actions bound to an earlier video. A show_video analytics event is sent at
     * the end of every bind.
     */
    public void bind(final Video video) {
        this.video = video;
        Context context = itemView.getContext();
        commentCountView.setText(video.getCommentCountStr());
        if (video.getIsTop()) {
            topTagView.setVisibility(View.VISIBLE);
        } else {
            topTagView.setVisibility(View.GONE);
        }

        // Playback hides the thumbnail, so it is made visible again here for whichever video is
        // bound next.
        thumbView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, UrlResolver.resolveRelativeUrl(video.thumb), thumbView);
        if (video.user != null) {
            ImageLoader.loadDefaultWithPlaceholder(context, video.user.getAvatar(),
                    avatarView, R.drawable.icon_default_head);
            avatarView.setOnClickListener(view -> OtherInfoActivity.start(avatarView.getContext(), video.user.getUserId()));

            nicknameView.setText(video.user.getNickname());
        } else {
            // Only the avatar listener is cleared here. The nickname text is left as it was when
            // there is no user.
            avatarView.setOnClickListener(null);
        }
        // Like and follow state come from relationship. Without it the like listener is cleared
        // here.
        if (video.relationship != null) {
            followButton.setSelected(video.relationship.isFollowing());
            likeButton.setLiked(video.relationship.isVideoPraise());
            // Both callbacks do the same thing. The API call is picked from the model's praise
            // flag, not from the button's new state.
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Disabling the button blocks a second request until the response arrives.
                    // Both paths of togglePraise enable it again.
                    VideoFeedViewHolder.this.likeButton.setEnabled(false);
                    togglePraise();
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    VideoFeedViewHolder.this.likeButton.setEnabled(false);
                    togglePraise();
                }
            });
        } else {
            likeButton.setLiked(false);
            likeButton.setOnLikeListener(null);
        }
        // Share, more, follow, play and detail actions need both user and relationship. If either
        // is missing, all of them are cleared in the else branch below.
        if (video.user != null && video.relationship != null) {
            moreButton.setOnClickListener((view) -> {
                // The cast expects the item view's context to be an Activity.
                VideoMoreDialog videoMoreDialog = new VideoMoreDialog((Activity) context, video, "share_type_short_video", 1);
                // The dialog reports back through this callback. onPlayingChanged sets the like
                // button's state, and onProgressChanged sets the follow button's selected state.
                videoMoreDialog.setListener(new PlaybackCallback() {
                    @Override
                    public void onPlayingChanged(boolean isPlaying) {
                        likeButton.setLiked(isPlaying);
                    }

                    @Override
                    public void onProgressChanged(boolean followState, long total) {
                        followButton.setSelected(followState);
                    }
                });
                videoMoreDialog.show();
            });

            shareButton.setOnClickListener((view) ->
                    new ShareDialog((Activity) context, UrlResolver.resolveRelativeUrl(video.thumb),
                            video.title, video.shareUrl, video.id, video.traceId, "share_type_short_video").show()

            );

//          Follow user.
            followButton.setOnClickListener((view) -> {
                // When logged out, checkLogin clears the session and returns false, so the follow
                // request is never sent.
                if (!checkLogin(followButton.getContext())) {
                    return;
                }
                // Compares the author id with the current user's id. Following yourself only shows
                // a toast.
                if (video.user.getUserId().equals(ServiceHolder.INSTANCE.getUserService().getUserId())) {
                    ToastUtils.show(R.string.you_cant_focus_yourself);
                    return;
                }
                // The follow calls need the context as a LifecycleProvider. With any other context the tap does
                // nothing.
                if (context instanceof LifecycleProvider) {
                    // Picks the call from the model's following flag. When already following,
                    // getFollowers is called and its success path marks the user as not followed.
                    if (video.relationship.isFollowing()) {
                        ServiceHolder.INSTANCE.getUserService().getFollowers((LifecycleProvider) context, video.user.getUserId(), new ApiObserver<FollowsInfo>() {
                            @Override
                            public void onFailure(ApiException error) {
                                ToastUtils.show(R.string.cancel_focus_fail);
                            }

                            @Override
                            public void onNext(FollowsInfo followsInfo) {
                                ToastUtils.show(R.string.cancel_focus_succ);
                                followButton.setSelected(false);
                                video.relationship.setFollowing(false);
                                // Other screens learn the new follow state and count through this
                                // event. The Video model is updated in place before the post.
                                EventBus.getDefault().post(new FollowChangedEvent(video.user, video.relationship, followsInfo.getFollowCount()));
                            }
                        });
                    } else {
                        ServiceHolder.INSTANCE.getUserService().getFollows((LifecycleProvider) context, video.user.getUserId(), new ApiObserver<FollowsInfo>() {
                            @Override
                            public void onFailure(ApiException error) {
                                ToastUtils.show(R.string.focus_fail);
                            }

                            @Override
                            public void onNext(FollowsInfo followsInfo) {
                                // The first successful follow stores the flag and posts
                                // FocusGuideEvent instead of a toast. Every later follow shows the
                                // avatar toast.
                                if (!PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.focusGuideShown, false)) {
                                    PrefUtils.putBoolean(StoroKey.GuideKey.focusGuideShown, true);
                                    EventBus.getDefault().post(new FocusGuideEvent());
                                } else {
                                    ToastUtils.showWithAvatar(R.string.focus_succ, video.user.getAvatar());
                                }
                                followButton.setSelected(true);
                                video.relationship.setFollowing(true);
                                EventBus.getDefault().post(new FollowChangedEvent(video.user, video.relationship, followsInfo.getFollowCount()));
                            }
                        });
                    }
                }
            });

            // Starts inline playback inside this card through playVideo.
            playLayout.setOnClickListener((view) -> playVideo(video));

            // The whole card opens detail at the top, while the comment count opens it scrolled to
            // the comments.
            itemView.setOnClickListener((view) -> openVideoDetail(video, false));
            commentCountView.setOnClickListener((view) -> openVideoDetail(video, true));

        } else {
            moreButton.setOnClickListener(null);
            shareButton.setOnClickListener(null);
            followButton.setOnClickListener(null);
            playLayout.setOnClickListener(null);
            itemView.setOnClickListener(null);
            commentCountView.setOnClickListener(null);
        }

        // The bold font is applied on every bind, whatever the title is.
        DisplayUtils.setFont(descView, DisplayUtils.FONT_BOLD_PATH, Typeface.BOLD);

        if (TextUtils.isEmpty(video.title)) {
            descView.setText("");
        } else {
            descView.setText(video.title);
        }

        // The raw duration is formatted by DisplayUtils before it is shown.
        durationView.setText(DisplayUtils.formatDuration(video.duration));

//         埋点
        Analytics.INSTANCE.newEvent("show_video")
                .addParam("video_class", String.valueOf(video.cid))
                .addParam("video_secondary_class", String.valueOf(video.tagId))
                .addParam("play_origin", HistoryManager.getInstance().getLast())
                .send();
    }

    /**
     * Expects video.relationship to be non-null. bind only installs the like listener when it is.
     * On failure the button goes back to its state before the tap. On success the praise count,
     * the relationship flag and the end menu's up state are all changed together.
     */
    private void togglePraise() {
        // Copied into a local so the callbacks update the Video that was current when the request
        // was sent.
        final Video video = this.video;
        if (video.relationship.isVideoPraise()) {
            VideoRepository.getService()
                    .unpraiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onFailure(ApiException error) {
                            // The unpraise failed, so the video is still liked and the button is
                            // set back to liked.
                            likeButton.setEnabled(true);
                            likeButton.setLiked(true);
                        }

                        @Override
                        public void onNext(Void unused) {
                            likeButton.setEnabled(true);
                            likeButton.setLiked(false);
                            // The count is adjusted locally, not read back from the server: a
                            // count of 5 becomes 4 here.
                            video.praiseCount--;
                            video.relationship.setIsVideoPraise(false);
                            // The end menu exists only while the player has one, so it is checked
                            // before it is used.
                            if (PlayerManager.getInstance().getEndMenu() != null) {
                                PlayerManager.getInstance().getEndMenu().setIsUp(false);
                            }
                            // Posts the updated Video with the same second argument, 2, that the
                            // praise branch uses.
                            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));
                        }
                    });
        } else {
            VideoRepository.getService()
                    .praiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onFailure(ApiException error) {
                            likeButton.setEnabled(true);
                            likeButton.setLiked(false);
                        }

                        @Override
                        public void onNext(Void unused) {
                            likeButton.setEnabled(true);
                            likeButton.setLiked(true);
                            video.relationship.setIsVideoPraise(true);
                            video.praiseCount++;
                            if (PlayerManager.getInstance().getEndMenu() != null) {
                                PlayerManager.getInstance().getEndMenu().setIsUp(true);
                            }
                            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));

//                            埋点
                            Analytics.INSTANCE.newEvent("like_video")
                                    .addParam("video_class", String.valueOf(video.cid))
                                    .addParam("video_secondary_class", String.valueOf(video.tagId))
                                    .addParam("play_page", HistoryManager.getInstance().getLast())
                                    .send();

                        }
                    });
        }
    }

    /**
     * Order matters here. Controls are shown, the shared player is reset, then attached to this
     * card's container with playerListener, and only then does playback start.
     */
    public void playVideo(Video video) {
        PlayerManager.getInstance().setControlsVisible(true);
        PlayerManager.getInstance().reset();
        PlayerManager.getInstance().attachQuietly(playerContainer, playerListener);
        PlayerManager.getInstance().play(itemView.getContext(), video, true);
    }

    /**
     * Gets the shared player's callbacks for this card and switches the overlay views between the
     * thumbnail state and the playing state.
     */
    private PlayerManager.PlayerCallback playerListener = new PlayerManager.PlayerCallback() {
        @Override
        public void onStart() {
            // While loading, the spinner replaces the play button.
            progressBar.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            // Once playing, the thumbnail and every overlay text or avatar is hidden so the video
            // shows through.
            thumbView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);

            playLayout.setVisibility(View.INVISIBLE);
            if (null != descView) {
                descView.setVisibility(View.INVISIBLE);
            }

            durationView.setVisibility(View.INVISIBLE);
            nicknameView.setVisibility(View.INVISIBLE);
            if (avatarView != null) {
                avatarView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBuffering() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onComplete() {
            // On completion the end menu is shown with its up button hidden and a next-video
            // entry, then a fresh listener is attached to it.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (PlayerManager.getInstance().getEndMenu() != null) {
                PlayerManager.getInstance().getEndMenu().setVisibility(View.VISIBLE);
                PlayerManager.getInstance().getEndMenu().setEndMenuUpVisible(false);
                PlayerManager.getInstance().getEndMenu().showNextVideo();

                endMenuListener = new EndMenu.OnEndMenuClickListener() {
                    @Override
                    public void onShareClick() {
                        new ShareDialog((Activity) itemView.getContext(), UrlResolver.resolveRelativeUrl(video.thumb),
                                video.title, video.shareUrl, video.id, video.traceId, "share_type_short_video").show();
                    }

                    @Override
                    public void onNextVideoClick() {
                        // The history entry is added before bind runs, so the show_video event
                        // sent during that bind reports homepage_auto_next as its play origin.
                        HistoryManager.getInstance().add("homepage_auto_next");
                        if (video != null && video.nextVideo != null) {
                            // Overwrites the current Video object in place with the next video's
                            // data. The rebind and the play that follow then both use the same
                            // object.
                            video.copy(video.nextVideo);
                            bind(video);
                            // Plays again without reset or attach, reusing the player that is
                            // already attached to this card.
                            PlayerManager.getInstance().play(itemView.getContext(), video, true);
                        }
                    }

                    @Override
                    public void onPlayAgainClick() {
                        // Replays the same video after making the controls visible again.
                        PlayerManager.getInstance().setControlsVisible(true);
                        PlayerManager.getInstance().play(itemView.getContext(), video, true);
                    }

                    @Override
                    public void onUpClick() {
                        // Goes through togglePraise, which reads the current video's relationship.
                        togglePraise();
                    }
                };

                // The listener is set only when an end menu exists. Otherwise completion just
                // hides the spinner.
                PlayerManager.getInstance().getEndMenu().setClickListen(endMenuListener);
            }
        }

        @Override
        public void onReset() {
            // Brings back every overlay view that onStart and onPlayingChanged hid.
            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }

            if (thumbView != null) {
                thumbView.setVisibility(View.VISIBLE);
            }
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
            }
            if (avatarView != null) {
                avatarView.setVisibility(View.VISIBLE);
            }

            if (playLayout != null) {
                playLayout.setVisibility(View.VISIBLE);
            }

            if (durationView != null) {
                durationView.setVisibility(View.VISIBLE);
            }
            if (nicknameView != null) {
                nicknameView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick() {
            // Posts an OrientationEvent with type 1 for the player tap. Other parts of the app
            // subscribe to it.
            OrientationEvent orientationEvent = new OrientationEvent();
            orientationEvent.setType(1);
            EventBus.getDefault().post(orientationEvent);
        }
    };

    /**
     * Returns true only when the user service reports a logged-in user. Otherwise it clears the
     * session through the given context first.
     */
    private boolean checkLogin(Context context) {
        if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            ServiceHolder.INSTANCE.getUserService().clearSession(context);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no VideoDetailPresenter2 instance is available. Otherwise it passes the
     * video, then the player container and whether to scroll to the comments.
     */
    private void openVideoDetail(Video video, boolean scrollToComment) {
        VideoDetailPresenter2 videoDetailPresenter = com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2.getInstance();

        if (videoDetailPresenter != null) {
            videoDetailPresenter.onVideoClicked(video);
            videoDetailPresenter.onViewSelected(playerContainer, scrollToComment);
        }
    }
}
