/*
 * Binds one row of a follow list: the avatar, the nickname and a relation button whose image
 * reflects the self, friends or following state. bind copies the relation flags from the
 * UserCenterFollowInfo into fields that the click handlers, updateFollowButton and the network
 * callbacks read and change. A tap on the row or the avatar opens the other user's profile through
 * ARouter. A tap on the button, when logged in, shows a loading dialog and asks the user service
 * to remove or create the follow; the success callback updates the model, the flags and the
 * button, then posts a FollowChangedEvent.
 */
package com.veldatia.fala.c;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.image.ImageLoader;
import com.veldatia.fala.R;

import app.media.ServiceHolder;

import event.FollowChangedEvent;

import model.FollowsInfo;
import model.UserCenterFollowInfo;

import org.greenrobot.eventbus.EventBus;

public class FollowViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatarView;
    private final TextView nicknameView;
    private final ImageView followButton;
    private String avatarUrl;
    private String nickname;
    private String userId;
    /**
     * Relation flags copied from the bound model in bind. The follow callbacks change these
     * together with the model's isFollowing and isFriends, so a later rebind of the same model
     * shows the same state.
     */
    boolean self;
    boolean following;
    boolean followed;
    boolean friends;
    private UserCenterFollowInfo followInfo;
    private Context context;
    /**
     * Each showLoading call creates a new dialog here, and whichever request callback runs
     * dismisses it.
     */
    private MaterialDialog loadingDialog;
    private RelativeLayout focusLayout;

    public FollowViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
        followButton = (ImageView) itemView.findViewById(R.id.tv_follow);
        focusLayout = (RelativeLayout) itemView.findViewById(R.id.user_center_focus);
    }

    public void bind(UserCenterFollowInfo followInfo, boolean isCardBackground) {
        this.followInfo = followInfo;
        // The background is set before the null check, so even a row with no data gets the card or
        // list colour.
        setCardBackground(isCardBackground);
        if (this.followInfo == null || this.followInfo.user == null) {
            return;
        }
        avatarUrl = this.followInfo.user.getAvatar();
        nickname = this.followInfo.user.getNickname();
        userId = this.followInfo.user.getUserId();
        self = this.followInfo.fanUserRelationship.isSelf();
        following = this.followInfo.fanUserRelationship.isFollowing();
        followed = this.followInfo.fanUserRelationship.isFollowed();
        // isFriends is an int, and only the value 1 counts as friends.
        friends = this.followInfo.fanUserRelationship.isFriends == 1;
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), avatarUrl, avatarView, R.drawable.icon_default_head);
        } else {
            avatarView.setImageResource(R.drawable.icon_default_head);
        }
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setText(nickname);
        } else {
            // The nickname is cleared explicitly so a recycled row does not keep another user's
            // name.
            nicknameView.setText("");
        }
        updateFollowButton();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/video/OtherInfoActivity")
                        .withString("other_id", userId)
                        .navigation();
            }
        });
        // Toggles the relation when logged in, otherwise asks the user to log in
        followButton.setOnClickListener((v) -> {
            if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                showLoading();
                // When the user is already following, follow() is called, which goes through
                // getFollowers and removes the relation; otherwise unfollow() creates it.
                if (following) {
                    follow(userId);
                } else {
                    unfollow(userId);
                }
            } else {
                // clearSession is given the Activity behind the view's context, which findActivity
                // unwraps.
                ServiceHolder.INSTANCE.getUserService().clearSession(findActivity(itemView.getContext()));
            }
        });
        avatarView.setOnClickListener((v) -> {
            ARouter.getInstance().build("/video/OtherInfoActivity")
                    .withString("other_id", userId)
                    .navigation();
        });
    }

    /**
     * Self hides the button. Otherwise friends takes precedence over following: with both
     * following and friends true, the friends icon is shown.
     */
    private void updateFollowButton() {
        if (self) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (friends) {
                followButton.setImageResource(R.mipmap.ic_relation_friends);
            } else if (following) {
                followButton.setImageResource(R.mipmap.ic_relation_focus);
            } else {
                followButton.setImageResource(R.mipmap.ic_relation_none);
            }
        }
    }

    // Removes the follow relation to the given user
    private void follow(String userId) {
        // The request is sent only when the context is a LifecycleProvider; otherwise the method
        // returns without calling the service.
        if (!(context instanceof com.trello.rxlifecycle.LifecycleProvider)) return;
        ServiceHolder.INSTANCE.getUserService().getFollowers((com.trello.rxlifecycle.LifecycleProvider) context
                , userId, new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((FollowsInfo) o);
                    }

                    @Override
                    public void onFailure(ApiException throwable) {
                        // A failure only dismisses the dialog and shows the message as a toast;
                        // the flags and the button keep their old state.
                        loadingDialog.dismiss();
                        ToastHelper.showShortToast(context, throwable.getMessage());
                    }

                    public void onSuccess(FollowsInfo info) {
                        // Friendship is cleared along with the follow. This mirrors unfollow(),
                        // which sets friends only when followed is also true.
                        followInfo.fanUserRelationship.isFollowing = 0;
                        followInfo.fanUserRelationship.isFriends = 0;
                        friends = false;
                        following = false;
                        loadingDialog.dismiss();
                        updateFollowButton();
                        // The follow count comes from the server response and is posted with the
                        // updated flags.
                        long followCount = info.getFollowCount();
                        EventBus.getDefault().post(new FollowChangedEvent(userId, nickname, avatarUrl, following, followed, friends, followCount));
                    }
                });
    }

    // Creates the follow relation to the given user
    private void unfollow(String userId) {
        if (!(context instanceof com.trello.rxlifecycle.LifecycleProvider)) return;
        ServiceHolder.INSTANCE.getUserService().getFollows((com.trello.rxlifecycle.LifecycleProvider) context
                , userId, new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((FollowsInfo) o);
                    }

                    @Override
                    public void onFailure(ApiException throwable) {
                        loadingDialog.dismiss();
                        ToastHelper.showShortToast(context, throwable.getMessage());
                    }

                    public void onSuccess(FollowsInfo info) {
                        loadingDialog.dismiss();
                        following = true;
                        followInfo.fanUserRelationship.isFollowing = 1;
                        // Friends becomes true only when the other user already follows back. With
                        // followed true, the new follow shows the friends icon; with followed
                        // false, only the focus icon shows.
                        if (followed) {
                            followInfo.fanUserRelationship.isFriends = 1;
                            friends = true;
                        }
                        updateFollowButton();
                        long followCount = info.getFollowCount();
                        EventBus.getDefault().post(new FollowChangedEvent(userId, nickname, avatarUrl, following, followed, friends, followCount));
                    }
                });
    }

    public void showLoading() {
        // progress(true, 0) gives an indeterminate spinner, and the dismiss listener is empty.
        loadingDialog = new MaterialDialog.Builder(context).progress(true, 0)
                .content(R.string.msg_tip_loading)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();
    }

    private void setCardBackground(boolean isCardBackground) {
        if (isCardBackground){
            // 0xffffffff is opaque white in ARGB; cards get white and other rows get the colour
            // parsed from the hex string.
            focusLayout.setBackgroundColor(0xffffffff);
        }else {
            focusLayout.setBackgroundColor(Color.parseColor("#fafbfc"));
        }
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until it reaches an Activity. A context
     * that is neither an Activity nor a wrapper throws IllegalArgumentException.
     */
    public Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return findActivity(contextWrapper.getBaseContext());
        }
        throw new IllegalArgumentException();
    }
}
