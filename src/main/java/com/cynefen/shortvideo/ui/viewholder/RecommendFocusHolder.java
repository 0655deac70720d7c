/*
 * Shows one recommended user as a row: avatar, name, latest time, a follow button and a horizontal
 * list of that user's videos. bind copies the item's relationship ints into boolean fields, draws
 * the button from them and wires the taps. A follow or unfollow tap calls the user service. On
 * success it updates both the item's relationship and the fields, redraws the button and posts a
 * FollowChangedEvent on EventBus. Requests are sent only when the holder's context is an
 * RxLifecycle LifecycleProvider, and a tap while logged out passes the enclosing Activity to
 * clearSession instead. showFollowGuide is independent of bind and spotlights the follow button.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.RecommendFocusInfo;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.adapter.RecommendVideoAdapter;
import com.cynefen.utils.image.ImageLoader;

import event.FollowChangedEvent;

import guide.Guide;
import guide.core.GuideController;
import guide.listener.OnGuideChangedListener;
import guide.model.GuidePage;
import guide.model.HighLight;

import app.media.ServiceHolder;

import model.FollowsInfo;
import model.StoroKey;

import org.greenrobot.eventbus.EventBus;

import app.recycler.DisplayUtils;
import app.recycler.ToastUtils;

public class RecommendFocusHolder extends RecyclerView.ViewHolder {

    public RelativeLayout focusContainer;
    private TextView recommendTitleView;

    public TextView nameView;
    public TextView followButton;
    public TextView latestTimeView;
    public ImageView avatarView;
    public RecyclerView focusVideoList;

    /**
     * Starts as an empty RecommendFocusInfo and is replaced on every bind; the follow and unfollow
     * callbacks write the new relationship values into whatever object this field holds when they
     * run.
     */
    RecommendFocusInfo focusInfo = new RecommendFocusInfo();
    private RecommendVideoAdapter focusAdapter;

    /**
     * Taken from the item view once. It is the object tested for LifecycleProvider before each
     * request and the starting point for findActivity.
     */
    private Context context;
    /**
     * Boolean copies of the relationship ints, where 1 means true. The click listener reads them
     * at tap time and the callbacks overwrite them, so the item is not re-read after bind.
     */
    private boolean isFriends;
    private boolean isSelf;

    private boolean isFollowing;
    private boolean isFollowed;
    /**
     * Kept from bind because each FollowChangedEvent carries the followed user's nickname and
     * avatar alongside the new flags.
     */
    private String userNickname;
    private String userAvatar;

    public RecommendFocusHolder(View itemView) {
        super(itemView);
        // initViews runs before context is assigned, so it takes its context from itemView rather
        // than the field.
        initViews(itemView);
        context = itemView.getContext();
    }

    protected void initViews(View itemView) {
        focusContainer = (RelativeLayout) itemView.findViewById(R.id.recommend_focus);
        recommendTitleView = (TextView) itemView.findViewById(R.id.tvRecommend);
        DisplayUtils.setFont(recommendTitleView, DisplayUtils.FONT_BOLD_PATH, Typeface.BOLD);

        nameView = (TextView) itemView.findViewById(R.id.name);
        followButton = (TextView) itemView.findViewById(R.id.follow_btn);
        latestTimeView = (TextView) itemView.findViewById(R.id.lastest_play_time);
        avatarView = (ImageView) itemView.findViewById(R.id.avater);
        focusVideoList = (RecyclerView) itemView.findViewById(R.id.focus_video);

        // The layout manager is created with the item view's context and switched to horizontal
        // before it is attached, so the videos scroll sideways inside the row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManagerEx(itemView.getContext());
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        focusVideoList.setLayoutManager(layoutManager);
    }

    public void bind(RecommendFocusInfo item) {
        focusInfo = item;
        // bind video item data
        focusAdapter = new RecommendVideoAdapter(item.videos);
        focusVideoList.setAdapter(focusAdapter);

        // bind user info
        userNickname = item.recommendUser.nickname;
        userAvatar = item.recommendUser.avatar;

        // A null or empty avatar sets the default head directly. Otherwise the default head serves
        // as the placeholder while the image loads.
        if (!TextUtils.isEmpty(item.recommendUser.avatar)) {
            ImageLoader.loadDefaultWithPlaceholder(context, item.recommendUser.avatar, avatarView,
                    R.drawable.icon_default_head);
        } else {
            avatarView.setImageResource(R.drawable.icon_default_head);
        }

        if (!TextUtils.isEmpty(item.recommendUser.nickname)) {
            nameView.setText(item.recommendUser.nickname);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous user's name.
            nameView.setText("");
        }
        latestTimeView.setText(item.latestCreateTime);

        // Each int flag counts as true only when it equals 1, and any other value is false. isSelf
        // comes from the relationship's own method.
        isSelf = item.relationship.isSelf();
        isFriends = item.relationship.isFriends == 1;
        isFollowing = item.relationship.isFollowing == 1;
        isFollowed = item.relationship.isFollowed == 1;
        updateFollowState(isSelf, isFriends, isFollowing);
        // The listener captures this bind's item, and the next bind replaces it. isFollowing is
        // read at tap time, so after a successful follow the next tap unfollows. When logged out
        // no request is made, and findActivity throws if the context chain holds no Activity.
        followButton.setOnClickListener(view -> {
            if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                if (isFollowing) {
                    unfollowUser(item.recommendUser.userId);
                } else {
                    followUser(item.recommendUser.userId);
                }
            } else {
                ServiceHolder.INSTANCE.getUserService()
                        .clearSession(findActivity(context));
            }
        });

        // The avatar opens the profile screen for the recommended user's id, using the tapped
        // view's context.
        avatarView.setOnClickListener(v -> OtherInfoActivity.start(v.getContext(), item.recommendUser.userId));
    }

    /**
     * Checks run in priority order. Self hides the button, friends wins over following, and
     * neither gives the plain follow style. For example, isFriends and isFollowing both true show
     * the mutual label at size 9, isFollowing alone gives size 11, and neither gives white text at
     * size 13.
     */
    private void updateFollowState(boolean isSelf, boolean isFriends, boolean isFollowing) {
        if (isSelf) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (isFriends) {
                followButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc999999));
                followButton.setBackgroundResource(R.drawable.already_focus_btn_bg);
                followButton.setTextSize(9);
                followButton.setText(R.string.focus_each_other);
            } else if (isFollowing) {
                followButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc999999));
                followButton.setBackgroundResource(R.drawable.already_focus_btn_bg);
                followButton.setTextSize(11);
                followButton.setText(R.string.focus_some_one);
            } else {
                followButton.setTextColor(Color.WHITE);
                followButton.setBackgroundResource(R.drawable.fans_or_follow_bg);
                followButton.setText(R.string.focus);
                followButton.setTextSize(13);
            }
        }
    }


    /**
     * The request is sent only when the context is a com.trello.rxlifecycle.LifecycleProvider. Otherwise the tap
     * does nothing.
     */
    private void unfollowUser(String userId) {
        if (context instanceof com.trello.rxlifecycle.LifecycleProvider) {
            // The unfollow request goes through the user service's getFollowers, with the context
            // passed as the lifecycle provider.
            ServiceHolder.INSTANCE.getUserService()
                    .getFollowers((com.trello.rxlifecycle.LifecycleProvider) context, userId, new ApiObserver() {
                        @Override
                        public void onNext(Object object) {
                            // The response is cast to FollowsInfo; only its follow count is used,
                            // in the posted event.
                            onUnfollowSuccess((FollowsInfo) object);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // On failure the item, the fields and the button stay unchanged; the
                            // stack trace is printed and the exception message is toasted.
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            ToastUtils.showToast(e.getMessage());
                        }

                        public void onUnfollowSuccess(FollowsInfo info) {
                            // Unfollowing clears both following and friends, because the mutual
                            // state needs both directions. isFollowed is left as it was.
                            focusInfo.relationship.isFollowing = 0;
                            isFollowing = false;

                            focusInfo.relationship.isFriends = 0;
                            isFriends = false;

                            updateFollowState(isSelf, isFriends, isFollowing);

                            long followCount = info.getFollowCount();
                            // Posted after the button is redrawn. It carries the updated flags,
                            // the unchanged isFollowed field and the follow count from the
                            // response.
                            EventBus.getDefault().post(
                                    new FollowChangedEvent(
                                            userId,
                                            userNickname,
                                            userAvatar,
                                            isFollowing,
                                            isFollowed,
                                            isFriends,
                                            followCount));
                        }
                    });
        }
    }

    private void followUser(String userId) {
        // Uses the same LifecycleProvider guard as unfollowUser: with any other context the tap
        // does nothing. The request here goes through getFollows.
        if (context instanceof com.trello.rxlifecycle.LifecycleProvider) {
            ServiceHolder.INSTANCE.getUserService()
                    .getFollows((com.trello.rxlifecycle.LifecycleProvider) context, userId, new ApiObserver() {
                        @Override
                        public void onNext(Object object) {
                            onFollowSuccess((FollowsInfo) object);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            ToastUtils.showToast(e.getMessage());
                        }

                        public void onFollowSuccess(FollowsInfo info) {
                            focusInfo.relationship.isFollowing = 1;
                            isFollowing = true;

                            // Friends is set to 1 only when the other user already follows back.
                            // For example, isFollowed 1 gives isFriends 1 and the mutual label.
                            // With isFollowed 0, isFriends keeps its stored value.
                            if (focusInfo.relationship.isFollowed == 1) {
                                focusInfo.relationship.isFriends = 1;
                            }
                            // The field is recomputed from the item so that both always agree
                            // after a follow.
                            isFriends = (focusInfo.relationship.isFriends == 1);

                            updateFollowState(isSelf, isFriends, isFollowing);

                            long followCount = info.getFollowCount();
                            EventBus.getDefault().post(
                                    new FollowChangedEvent(
                                            userId,
                                            userNickname,
                                            userAvatar,
                                            isFollowing,
                                            isFollowed,
                                            isFriends,
                                            followCount));
                        }

                    });
        }
    }

    /**
     * Walks base contexts. An Activity is returned at once and a ContextWrapper recurses into its
     * base. Anything else, including a null base at the end of the chain, throws
     * IllegalArgumentException. For example, a ContextThemeWrapper around an Activity returns that
     * Activity after one step.
     */
    public Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void showFollowGuide() {
        // The item view's context is cast straight to Activity, so a row inflated from a
        // non-Activity context throws ClassCastException here. The guide's label is this class's
        // name.
        Guide.with((Activity) itemView.getContext())
                .setLabel(RecommendFocusHolder.class.getName())
                .alwaysShow(true)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShown(GuideController controller) {
                        // The preference flag is written only when the guide actually appears, not
                        // when show is requested; any check against it happens outside this class.
                        PrefUtils.putBoolean(StoroKey.GuideKey.recommendFocusGuideShown, true);
                    }

                    @Override
                    public void onRemoved(GuideController controller) {
                    }
                })
                .addGuidePage(
                        GuidePage.newInstance().addHighLight(followButton,
                                HighLight.Shape.CUSTOM7)
                                .setLayoutRes(R.layout.guide_recommend_focus, new int[0])
                                .setEverywhereCancelable(true)
                                .setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_b3000000))
                )
                .show();

        // Sent right after show is requested, whether or not onShown later fires.
        Analytics.INSTANCE.newEvent("trigger_guide").addParam("guide_name", "follow_tab").send();
    }

}
