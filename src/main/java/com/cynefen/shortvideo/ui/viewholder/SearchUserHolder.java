/*
 * Shows one user in search results: a nickname with the search keyword coloured, description, fan
 * count, avatar and a follow button, on alternating row backgrounds. bind stores the context, item
 * and keyword that later methods read, copies the relationship into boolean fields and wires the
 * taps. Follow and unfollow call the user service only when the bound context is a
 * LifecycleProvider. On success they update the item's relationship and the fields, redraw the
 * button and post a FollowChangedEvent. Highlighting puts a colour span and an inert click span
 * over every case-insensitive match of the keyword.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.model.SearchUser;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.utils.image.ImageLoader;

import event.FollowChangedEvent;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.ServiceHolder;

import model.FollowsInfo;

import org.greenrobot.eventbus.EventBus;

import app.recycler.ToastUtils;

public class SearchUserHolder extends RecyclerView.ViewHolder {

    private RelativeLayout rootLayout;
    private TextView nicknameView;
    private TextView descriptionView;
    private ImageView avatarView;
    private TextView fansCountView;
    private TextView followButton;

    /**
     * Relationship state as booleans. The click listener reads these at tap time and the success
     * callbacks overwrite them.
     */
    boolean isFollowing;
    boolean isFriends;
    boolean isFollowed;
    boolean isSelf;

    /**
     * Keyword from the last bind; null or empty turns highlighting off.
     */
    private String keyword;
    private boolean isOddRow;

    private SearchUser searchUser;
    /**
     * The context passed to bind, which is the only one tested for LifecycleProvider. Resources,
     * findActivity and image loading use the item view's context instead.
     */
    private Context context;

    /**
     * Holds the last name built by buildHighlightedName and is rebuilt on every bind that has a
     * nickname.
     */
    private SpannableString highlightedName;

    public SearchUserHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    protected void initViews(View itemView) {
        followButton = (TextView) itemView.findViewById(R.id.tv_follow);
        nicknameView = (TextView) itemView.findViewById(R.id.nickname);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        fansCountView = (TextView) itemView.findViewById(R.id.fans_nums);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.user_search);
    }

    public void bind(Context context, SearchUser item, String keyword, int position) {
        this.context = context;
        this.searchUser = item;
        this.keyword = keyword;
        // Rows are counted from 1. Position 0 is odd and white, position 1 is even and
        // color_fafafa, and position 2 is white again.
        isOddRow = (position + 1) % 2 != 0;
        setRowBackground(isOddRow);
        // With a null user, only the background and the stored context, item and keyword change.
        // The texts, avatar, flags and listeners keep the values from the previous bind.
        if (item.user == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.user.getNickname())) {
            nicknameView.setText(buildHighlightedName(item.user.getNickname()));
        } else {
            nicknameView.setText("");
        }

        if (!TextUtils.isEmpty(item.user.getDesc())) {
            descriptionView.setText(item.user.getDesc());
        } else {
            descriptionView.setText("");
        }

        String fansString = itemView.getContext().getString(R.string.fans_str);
        // For example, a fans count string of 12 shows as the fans label followed by " :12".
        String fansCount = fansString + " :" + item.user.getFansCountStr();
        fansCountView.setText(fansCount);

        // The avatar is passed as given, with the default head as placeholder; there is no empty
        // check here.
        ImageLoader.loadDefaultWithPlaceholder(itemView.getContext(), item.user.getAvatar(), avatarView,
                R.drawable.icon_default_head);

        // All relationship flags are set in bind, so a reused row does not keep previous values.
        isFollowing = item.relationship.isFollowing();
        isFollowed = item.relationship.isFollowed();
        isFriends = item.relationship.isFriends();
        isSelf = item.relationship.isSelf();

        updateFollowButton();

        // follow listener
        followButton.setOnClickListener(v -> {
            if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                if (isFollowing) {
                    unfollowUser(item.user.getUserId());
                } else {
                    followUser(item.user.getUserId());
                }
            } else {
                ServiceHolder.INSTANCE.getUserService().clearSession(findActivity(itemView.getContext()));
            }
        });

        avatarView.setOnClickListener(v -> {
            // Opens the profile for the user's id, using the tapped view's context.
            OtherInfoActivity.start(v.getContext(), item.user.getUserId());
        });
    }

    private void setRowBackground(boolean isOddRow) {
        if (isOddRow) {
            rootLayout.setBackgroundColor(Color.WHITE);
        } else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fafafa));
        }
    }

    private void unfollowUser(String userId) {
        // Follow actions are sent only when the context passed to bind is a
        // com.trello.rxlifecycle.LifecycleProvider. Any other context makes the tap do nothing.
        if (context instanceof com.trello.rxlifecycle.LifecycleProvider) {
            // The unfollow request goes through getFollowers, and the response must be a
            // FollowsInfo, whose follow count is forwarded.
            ServiceHolder.INSTANCE.getUserService()
                    .getFollowers((com.trello.rxlifecycle.LifecycleProvider) context, userId, new ApiObserver() {
                        @Override
                        public void onNext(Object object) {
                            onUnfollowSuccess((FollowsInfo) object);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            // On failure nothing in the item or the button changes; the stack
                            // trace is printed and the message is toasted.
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            ToastUtils.showToast(e.getMessage());
                        }

                        public void onUnfollowSuccess(FollowsInfo info) {
                            // Following is cleared through the setter and friends through the int
                            // field; isFollowed is left untouched.
                            searchUser.relationship.setFollowing(false);
                            isFollowing = false;

                            searchUser.relationship.isFriends = 0;
                            isFriends = false;

                            updateFollowButton();

                            long followCount = info.getFollowCount();
                            // The nickname and avatar are read from searchUser when the response
                            // arrives, not from the values captured at bind.
                            EventBus.getDefault().post(
                                    new FollowChangedEvent(
                                            userId,
                                            searchUser.user.getNickname(),
                                            searchUser.user.getAvatar(),
                                            isFollowing,
                                            isFollowed,
                                            isFriends,
                                            followCount));
                        }
                    });
        }

    }

    private void followUser(String userId) {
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
                            searchUser.relationship.setFollowing(true);
                            isFollowing = true;

                            // Friends becomes 1 only if the other side already follows. For
                            // example, isFollowed true gives the mutual label, and otherwise
                            // isFriends keeps its stored value.
                            if (searchUser.relationship.isFollowed() == true) {
                                searchUser.relationship.isFriends = 1;
                            }
                            isFriends = (searchUser.relationship.isFriends == 1);

                            updateFollowButton();

                            long followCount = info.getFollowCount();
                            EventBus.getDefault().post(
                                    new FollowChangedEvent(
                                            userId,
                                            searchUser.user.getNickname(),
                                            searchUser.user.getAvatar(),
                                            isFollowing,
                                            isFollowed,
                                            isFriends,
                                            followCount));
                        }

                    });
        }
    }

    /**
     * Uses the same priority as the recommend row: self hides, friends beats following, and
     * neither shows the follow style. Here the mutual label uses size 11 rather than 9; the plain
     * follow style uses white text at size 13.
     */
    private void updateFollowButton() {
        if (isSelf) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (isFriends) {
                followButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc999999));
                followButton.setBackgroundResource(R.drawable.already_focus_btn_bg);
                followButton.setTextSize(11);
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
     * Highlighting runs if the name contains the keyword in any case, and then every match
     * regardless of case is highlighted. For example, "Anna an" with "an" colours both
     * "An" and "an".
     */
    private SpannableString buildHighlightedName(String originalName) {
        highlightedName = new SpannableString(originalName);
        // Lowercasing with Locale.ROOT keeps the check independent of the device locale, so
        // Turkish dotted and dotless i rules do not apply.
        if (!TextUtils.isEmpty(keyword)
                && originalName.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
            highlightedName = highlightKeyword(highlightedName, keyword);
        }
        return highlightedName;
    }

    private SpannableString highlightKeyword(SpannableString name, String keyword) {
        // the keyword is matched literally, not as a regular expression
        Pattern p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(name);
        // Each match gets two spans over the same range. SPAN_EXCLUSIVE_EXCLUSIVE means text
        // inserted at either edge is not covered.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            name.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.fala_color)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // updateDrawState does not call super, so neither the link colour nor an underline is
            // applied and the foreground colour span stays visible; clicks on the span are
            // ignored.
            name.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // do nothing
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return name;
    }

    /**
     * Walks base contexts until it finds an Activity. A ContextWrapper recurses into its base, and
     * any other context, including null, throws IllegalArgumentException.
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

}
