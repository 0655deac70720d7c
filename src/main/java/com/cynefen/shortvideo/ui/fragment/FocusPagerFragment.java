/*
 * Hosts one of two child fragments in one container, a feed of videos from followed users or a
 * recommendation page, and picks between them from login and follow state. On setup, a logged-in
 * user triggers checkFollowState, which fetches up to 10 followed users and shows the follow feed
 * when at least one comes back, otherwise recommendations; a logged-out user goes straight to
 * recommendations. Event bus messages for login changes, follow-count changes and toast clicks run
 * the same choice again. Each child is created only when first needed, added once, and after that
 * only hidden and shown through switchTo, which keeps currentFragment pointing at the visible one.
 */
package com.cynefen.shortvideo.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.news.BaseFragment;

import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.FalaSearchActivity;

import event.FollowChangedEvent;
import events.FollowToastClickEvent;

import java.util.List;

import model.FalaUserInfo;
import model.LoginStateBean;
import model.UserCenterFansListInfo;
import model.UserCenterFollowInfo;

import org.greenrobot.eventbus.Subscribe;

import app.media.ServiceHolder;

import app.recycler.ToastUtils;

public class FocusPagerFragment extends BaseFragment {
    /**
     * Last fragment passed to switchTo; null until the first switch, and used to decide whether a
     * show call switches pages or just refreshes the current one.
     */
    private Fragment currentFragment;
    private FollowVideoFragment followFragment;
    private RecommendFocusFragment recommendFragment;
    private FrameLayout container;
    /**
     * Shown in place of the container when the follow check fails; tapping it retries
     * checkFollowState.
     */
    private TextView errorView;
    private RelativeLayout searchBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_focus_pager_layout;
    }

    @Override
    protected void initViews(View view) {
        container = (FrameLayout) view.findViewById(R.id.focus_fragment);
        errorView = (TextView) view.findViewById(R.id.error);
        searchBar = (RelativeLayout) view.findViewById(R.id.searc_input);
        searchBar.setOnClickListener(v -> FalaSearchActivity.start(getContext(), false));
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(v -> checkFollowState());
        errorView.setText(buildErrorText());
        // Only a logged-in user has a follow list to query, so the network check runs only then.
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn())
            checkFollowState();
        else
            showRecommend();
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    /**
     * The first call creates and adds the recommendation child; a later call while it is already
     * current only calls finishRefresh; otherwise it is shown again without being added a second
     * time.
     */
    private void showRecommend() {
        container.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (recommendFragment == null) {
            recommendFragment = new RecommendFocusFragment();
            switchTo(recommendFragment, true);
        } else {
            if (currentFragment != null && (currentFragment instanceof RecommendFocusFragment)) {
                recommendFragment.finishRefresh();
            } else {
                switchTo(recommendFragment, false);
            }
        }
    }

    /**
     * Mirrors showRecommend for the follow feed, except that a repeat call while it is already
     * current calls autoRefresh so the feed reloads.
     */
    private void showFollow() {
        container.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (followFragment == null) {
            followFragment = new FollowVideoFragment();
            switchTo(followFragment, true);
        } else {
            if (currentFragment == null || !(currentFragment instanceof FollowVideoFragment)) {
                switchTo(followFragment, false);
            } else {
                followFragment.autoRefresh();
            }
        }
    }

    /**
     * Hides every existing child before showing the target in the same transaction, so at most one
     * child is visible; add must be true only on the first switch to a fragment, because the
     * fragment manager rejects adding the same fragment twice.
     */
    private void switchTo(Fragment fragment, boolean add) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragments(fragmentTransaction);
        if (add) {
            fragmentTransaction.add(R.id.focus_fragment, fragment);
        }
        currentFragment = fragment;
        fragmentTransaction.show(fragment);
        // Allowing state loss lets the switch run from event or network callbacks that arrive
        // after the host's state was saved, at the cost of that change not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (followFragment != null) {
            fragmentTransaction.hide(followFragment);
        }
        if (recommendFragment != null) {
            fragmentTransaction.hide(recommendFragment);
        }
    }

    /**
     * Requests the first page of the user's follow list (10 entries, cursor "-1") and picks the
     * child from it; on failure it shows a toast and the tappable error view instead of the
     * container.
     */
    public void checkFollowState() {
        ServiceHolder.INSTANCE.getUserService().getFansList(this, 10, "-1",
                new ApiObserver() {
                    @Override
                    public void onNext(Object data) {
                        onFollowStateLoaded((UserCenterFansListInfo) data);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.show(e.getMessage());
                        errorView.setVisibility(View.VISIBLE);
                        container.setVisibility(View.GONE);
                    }

                    /**
                     * 根据返回的关注列表判断应该切换到哪个页面
                     */
                    public void onFollowStateLoaded(UserCenterFansListInfo data) {
                        container.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        List<UserCenterFollowInfo> list = null;
                        if (data != null) {
                            list = data.date;
                            // For example, a response with 3 entries shows the follow feed, while
                            // an empty list or a null response falls through to recommendations.
                            if (data.date.size() > 0) {
                                showFollow();
                                return;
                            }
                        }
                        showRecommend();
                    }
                });
    }

    /**
     * A login with a cached follow count above 0 goes to the follow feed without a network call; a
     * logout or a count of 0 shows recommendations.
     */
    @Subscribe
    public void onEvent(final LoginStateBean event) {
        final boolean login = event.isLogin();
        if (login) {
            final FalaUserInfo user = ServiceHolder.INSTANCE.getUserService().getUserInfo();
            if (user != null && user.getFollowCount() > 0) {
                showFollow();
                return;
            }
        }
        showRecommend();
    }

    @Subscribe
    public void onEvent(final FollowChangedEvent event) {
        // Only a drop to zero follows changes the page here; any other count leaves the current
        // child in place.
        if (event.followCount == 0) {
            showRecommend();
        }
    }

    @Subscribe
    public void onEvent(final FollowToastClickEvent event) {
        showFollow();
    }

    /**
     * Joins two string resources and styles only the second part; for example, a first part of
     * length 5 and a second of length 4 gives a span over indices 5 to 9.
     */
    private CharSequence buildErrorText() {
        String s1 = getString(com.cynefen.fala.common.R.string.title_net_error_1);
        String s2 = getString(com.cynefen.fala.common.R.string.title_net_error_2);
        CharSequence s = s1 + s2;
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new TextAppearanceSpan(getActivity(), com.cynefen.fala.common.R.style.text_error), s1.length(), s1.length() + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Applies the same per-type action as a repeat show call to whichever child is current, and
     * does nothing before the first switch.
     */
    public void refreshCurrent() {
        if (currentFragment != null) {
            if (currentFragment instanceof RecommendFocusFragment) {
                ((RecommendFocusFragment) currentFragment).finishRefresh();
            } else if (currentFragment instanceof FollowVideoFragment) {
                ((FollowVideoFragment) currentFragment).autoRefresh();
            }
        }
    }
}
