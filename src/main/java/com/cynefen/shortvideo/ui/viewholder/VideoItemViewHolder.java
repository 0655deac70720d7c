/*
 * Binds a simpler video list item with title, thumbnail, comment count and a like button. Tapping
 * the item or the comment count opens the detail screen. bind stores the video and wires the
 * listeners. A like or unlike tap disables the button and calls togglePraise. That method calls
 * the praise or unpraise API based on the model's flag. On success it updates the Video, the
 * player's end menu and posts a VideoUpdateEvent. Unlike the feed card, a missing relationship is
 * handled inside togglePraise itself.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.news.UrlResolver;
import app.recycler.DisplayUtils;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.cynefen.utils.image.ImageLoader;

import event.VideoUpdateEvent;

import app.media.HistoryManager;
import app.media.ServiceHolder;

import model.Video;

import org.greenrobot.eventbus.EventBus;

public class VideoItemViewHolder extends RecyclerView.ViewHolder {

    private LikeButton likeButton;

    private TextView titleView;

    private TextView commentCountView;

    private ImageView thumbView;

    /**
     * The last bound item, which togglePraise reads when a like tap arrives.
     */
    private Video video;

    public VideoItemViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        titleView = itemView.findViewById(R.id.tvDesc);
        likeButton = itemView.findViewById(R.id.tvUpCount);

        commentCountView = itemView.findViewById(R.id.tvCommentCount);
        thumbView = itemView.findViewById(R.id.ivThumb);
    }

    public void bind(final Video video) {
        this.video = video;
        Context context = itemView.getContext();
        commentCountView.setText(video.getCommentCountStr());

        thumbView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, UrlResolver.resolveRelativeUrl(video.thumb), thumbView);
        DisplayUtils.setFont(titleView, DisplayUtils.FONT_BOLD_PATH, Typeface.BOLD);
        if (TextUtils.isEmpty(video.title)) {
            titleView.setText("");
        } else {
            titleView.setText(video.title);
        }

        // Re-enabled on every bind, so a recycled holder whose request disabled the button starts
        // out usable.
        likeButton.setEnabled(true);
        // A null relationship shows the button as not liked.
        likeButton.setLiked(video.relationship != null && video.relationship.isVideoPraise());
        // The listener is installed even without a relationship. togglePraise then resets the
        // button instead of calling the API.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                VideoItemViewHolder.this.likeButton.setEnabled(false);
                togglePraise();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                VideoItemViewHolder.this.likeButton.setEnabled(false);
                togglePraise();
            }
        });

        // The whole item is passed as the selected view, unlike the feed card, which passes its
        // player container.
        itemView.setOnClickListener((view) -> openVideoDetail(video, false));
        commentCountView.setOnClickListener((view) -> openVideoDetail(video, true));

    }

    /**
     * Without a relationship the tap is undone: the button is enabled and set to not liked, and no
     * request is sent.
     */
    private void togglePraise() {
        final Video video = this.video;
        if (video.relationship == null) {
            likeButton.setEnabled(true);
            likeButton.setLiked(false);
            return;
        }

        // Picks the call from the model's praise flag. The button has already flipped its own
        // display before this runs.
        if (video.relationship.isVideoPraise()) {
            VideoRepository.getService()
                    .unpraiseVideo(video.id)
                    .compose(RxTransformers.defaultSchedulers())
                    .compose(RxTransformers.errorsToAppException())
                    .subscribe(new ApiObserver<Void>() {
                        @Override
                        public void onFailure(ApiException error) {
                            // The unpraise failed, so the video is still liked and the button goes
                            // back to liked.
                            likeButton.setEnabled(true);
                            likeButton.setLiked(true);
                        }

                        @Override
                        public void onNext(Void unused) {
                            likeButton.setEnabled(true);
                            likeButton.setLiked(false);
                            // Local count update, for example 3 becomes 2, with the relationship
                            // flag cleared to match.
                            video.praiseCount--;
                            video.relationship.setIsVideoPraise(false);
                            if (PlayerManager.getInstance().getEndMenu() != null)
                                PlayerManager.getInstance().getEndMenu().setIsUp(false);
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
                            // The praise failed, so the button goes back to not liked.
                            likeButton.setEnabled(true);
                            likeButton.setLiked(false);
                        }

                        @Override
                        public void onNext(Void unused) {
                            likeButton.setEnabled(true);
                            likeButton.setLiked(true);
                            video.relationship.setIsVideoPraise(true);
                            video.praiseCount++;
                            if (PlayerManager.getInstance().getEndMenu() != null)
                                PlayerManager.getInstance().getEndMenu().setIsUp(true);
                            // Posts the updated Video with 2, the same value as the unpraise
                            // branch. The like_video analytics event follows only after a
                            // successful praise.
                            EventBus.getDefault().post(new VideoUpdateEvent(video, 2));

                            //                        埋点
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
     * Returns false and clears the session through the given context when the user service reports
     * no login.
     */
    private boolean checkLogin(Context context) {
        if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            ServiceHolder.INSTANCE.getUserService().clearSession(context);
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no VideoDetailPresenter2 instance exists. The flag says whether detail
     * opens scrolled to the comments.
     */
    private void openVideoDetail(Video video, boolean scrollToComment) {
        VideoDetailPresenter2 videoDetailPresenter = com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2.getInstance();

        if (videoDetailPresenter != null) {
            videoDetailPresenter.onVideoClicked(video);
            videoDetailPresenter.onViewSelected(itemView, scrollToComment);
        }
    }
}
