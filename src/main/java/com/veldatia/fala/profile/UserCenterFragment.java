/*
 * Shows the signed-in user's own profile: a collapsing header with avatar, name, ID, country, age,
 * gender, signature and follow, fan and like counts, above two tabs that switch between child list
 * fragments. On view creation and on every resume, the cached user from the user service is bound
 * into the header. When the user is logged in, onResume also fetches the user from the network;
 * the result is saved, builds the tabs once, and is bound again. EventBus handlers patch counts,
 * avatar and tab numbers between fetches, and some of them write the change back to the cached
 * user. Child fragments are created lazily through ARouter and swapped with hide/show in the child
 * fragment manager, never replaced.
 */
package com.veldatia.fala.profile;

import app.news.BaseFragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.image.ImageLoader;
import com.veldatia.fala.R;
import com.veldatia.fala.activity.CommonProblemActivity;
import com.veldatia.fala.activity.FeedbackActivity;
import com.veldatia.fala.activity.SettingActivity;
import com.veldatia.fala.activity.UserInfoEditActivity;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.UserInfoMoreDialog;
import com.veldatia.fala.model.SessionResult;
import com.veldatia.fala.model.UpdateUserInfo;

import event.FansCountEvent;
import event.FollowChangedEvent;
import event.MyVideoDeleteEvent;
import event.VideoUpdateEvent;
import event.WarningEvent;

import app.media.ServiceHolder;

import app.recycler.ToastUtils;

import app.scroll.AppBarStateListener;

import java.lang.reflect.Field;
import java.util.Calendar;

import model.FalaUserInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import widget.ItemTabView;
import widget.ShareDialog;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tabLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private RelativeLayout recordVideoLayout;
    private ImageView userHeadIcon;
    private TextView userNameText;
    private TextView userIdText;
    private TextView signText;
    private TextView followNumsText;
    private TextView fansNumsText;
    private TextView likeNumsText;
    private LinearLayout userInfoLayout;
    private LinearLayout fansLayout;
    private LinearLayout focusLayout;
    private FrameLayout contentLayout;
    private TextView titleText;
    private TextView ageText;
    private ImageView sexIcon;
    private ImageView moreIcon;
    private TextView countryText;
    private TextView shareUserInfoText;

    /**
     * Kept from the last bind so the collapsed toolbar title can show it; it stays null until a
     * logged-in user has been bound.
     */
    private String nickname;
    private UserInfoMoreDialog moreDialog;
    private MaterialDialog loadingDialog;

    /**
     * Each stays null until its tab is first shown. Non-null means it has already been added to
     * content_fly, so showFragment must not add it again.
     */
    private Fragment videoFragment;
    private Fragment collectFragment;

    /*record video hint animation*/
    private ObjectAnimator bounceAnimator;
    /**
     * Gender codes compared with info.getGender(); any other value, including null, hides the
     * gender icon.
     */
    private final String maleValue = "1";
    private final String femaleValue = "2";

    /**
     * Refreshed by every bind and handed to ShareDialog, so sharing before the first bind passes
     * null.
     */
    private String shareUrl;
    /**
     * Both stay null until initTabs runs after the first successful fetch, so every writer checks
     * them for null.
     */
    private ItemTabView wordsTab;
    private ItemTabView likeTab;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initViews(View view) {
        recordVideoLayout = view.findViewById(R.id.record_video_rly);
        userHeadIcon = view.findViewById(R.id.user_head_ico);
        userNameText = view.findViewById(R.id.user_name_tv);
        userIdText = view.findViewById(R.id.user_id_tv);
        signText = view.findViewById(R.id.sign_tv);
        followNumsText = view.findViewById(R.id.follow_nums);
        fansNumsText = view.findViewById(R.id.fans_nums);
        likeNumsText = view.findViewById(R.id.like_nums);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        sexIcon = view.findViewById(R.id.sex_ico);
        countryText = view.findViewById(R.id.country_tv);
        ageText = view.findViewById(R.id.age_tv);
        moreIcon = view.findViewById(R.id.more_ico);
        userInfoLayout = view.findViewById(R.id.user_info_ly);
        fansLayout = view.findViewById(R.id.fans_ly);
        focusLayout = view.findViewById(R.id.focus_ly);
        contentLayout = view.findViewById(R.id.content_fly);
        titleText = view.findViewById(R.id.title_tv);
        shareUserInfoText = view.findViewById(R.id.share_userinfo_tv);
        toolbar = view.findViewById(R.id.toolbar);
        // The navigation icon and built-in title are cleared here; the header's own titleText
        // carries the title once the bar collapses.
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("");
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar_layout);
        tabLayout = view.findViewById(R.id.toolbar_tab);
        // The video fragment is shown before any tab exists, so the content area is filled while
        // the first fetch is still pending.
        showFirstTab();
        initListeners();
        // Binds the cached user at once; bindUserInfo does nothing when the user is null or logged
        // out.
        bindUserInfo(ServiceHolder.INSTANCE.getUserService().getUserInfo());
    }

    private void showFirstTab() {
        showVideoFragment();
    }

    /*set tab interval*/
    private void setTabStripMargins(TabLayout tabLayout, int start, int center, int bottom) {
        // Reads TabLayout's private mTabStrip field by reflection. If the field is missing, the
        // outer catch logs the error and no tab changes. The dp values are converted with the
        // system display metrics; at density 2.0 a start of 10 becomes 20 px.
        try {

            // 通过反射拿到对象
            Class<?> tabLayoutClass = tabLayout.getClass();
            Field tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);

            LinearLayout llTabStrip = null;
            try {
                llTabStrip = (LinearLayout) tabStrip.get(tabLayout);
            } catch (IllegalAccessException e){
                ThrowableExtension.printStackTrace(e);
                return;
            }

            // 对获取到的 tab 设置指定的 margin
            int startPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, start, Resources.getSystem().getDisplayMetrics());
            int centerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, center, Resources.getSystem().getDisplayMetrics());
            int endPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, Resources.getSystem().getDisplayMetrics());
            // Each tab gets width 0 and weight 1 so all tabs share the strip equally. The left
            // margin comes from start, the right from center, and the bottom from the last
            // argument.
            for (int i = 0; i < llTabStrip.getChildCount(); i++) {
                View child = llTabStrip.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.leftMargin = startPadding;
                lp.rightMargin = centerPadding;
                lp.bottomMargin = endPadding;
                child.setLayoutParams(lp);
                child.invalidate();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same reflection as setTabStripMargins, but it uses marginStart and marginEnd, which follow
     * layout direction, so the gaps mirror in right-to-left layouts. Only tabs already in the
     * strip are changed.
     */
    private void setTabStripSideMargins(TabLayout tabLayout, int startDp, int endDp) {
        try {
            Class<?> tabLayoutClass = tabLayout.getClass();
            Field tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
            LinearLayout tabStrip = (LinearLayout) tabStripField.get(tabLayout);

            int startPx = DisplayUtils.dpToPx(startDp);
            int endPx = DisplayUtils.dpToPx(endDp);

            // 遍历所有 Tab，设置每个 Tab 的 marginStart 和 marginEnd
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View child = tabStrip.getChildAt(i);
                child.setPadding(0, 0, 0, 0);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, // 宽度为 0，按权重分配空间
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1 // 权重为 1，平均分配宽度
                );

                layoutParams.setMarginStart(startPx);
                layoutParams.setMarginEnd(endPx);

                child.setLayoutParams(layoutParams);
                child.invalidate();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onResume() {
        // The cache is bound first for an instant header, then refreshed from the network.
        // Repeated resumes are harmless for tabs because tabsInitialized lets initTabs run only
        // once.
        super.onResume();
        bindUserInfo(ServiceHolder.INSTANCE.getUserService().getUserInfo());
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            loadUserInfo(ServiceHolder.INSTANCE.getUserService().getUserId());
        }
    }

    private void showVideoFragment() {
        // On first use the route builds the "my video" list fragment, and navigation() returns the
        // instance that is cast to Fragment. Later calls only show the fragment again.
        if (videoFragment == null) {
            videoFragment = (Fragment) ARouter.getInstance().build("/mine/botoomfragment")
                    .withString("TYPE_FRAGMENT", "TYPE_FRAGMENT_MY_VIDEO").navigation();
            showFragment(videoFragment, true);
        }else {
            showFragment(videoFragment, false);
        }
    }

    private void showFragment(Fragment fragment, boolean isAdd) {
        // Hiding both fragments, adding the new one if needed, and showing the target all happen
        // in one transaction, so exactly one list is visible. commitAllowingStateLoss lets this
        // run after state is saved without throwing, but the change may be lost if that state is
        // restored.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        hideFragments(ft);
        if (isAdd) {
            ft.add(R.id.content_fly, fragment);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks are needed because each fragment exists only after its first showing.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (collectFragment != null) {
            ft.hide(collectFragment);
        }
        if (videoFragment != null) {
            ft.hide(videoFragment);
        }
    }

    /**
     * bindUserInfo can call this on every resume, so the previous animator is cancelled first.
     * Otherwise several infinite animators would drive the same translationY.
     */
    private void startBounceAnimation(View view) {
        // 定义动画参数
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
           // The view moves down 15 dp and back each second, repeating until cancelled in
           // onDestroy or by the next call.
           bounceAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, DisplayUtils.dpToPx(15f), 0f);
        bounceAnimator.setDuration(1000);
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.start();
    }

    /* update user info*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UpdateUserInfo update) {
        // An update without a user payload is ignored, so the header keeps its current values.
        if (update.getFalaUserInfo() != null) {
            bindUserInfo(update.getFalaUserInfo());
        }
    }

    /* on user focus count change*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowCountEvent(FollowChangedEvent event) {
        if (event != null) {
            // The count is written into the cached user as well, so a later bind from the cache
            // (for example in onResume) shows the same number.
            followNumsText.setText(String.valueOf(event.followCount));
            FalaUserInfo info = ServiceHolder.INSTANCE.getUserService().getUserInfo();
            info.setFollowCount(event.followCount);
            ServiceHolder.INSTANCE.getUserService().saveUserInfo(info);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFansCountEvent(FansCountEvent event) {
        if (event != null) {
            fansNumsText.setText(event.getCount());
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarCleared(WarningEvent event) {
        if (event != null) {
            // The avatar is reset to the default image and the cached avatar is blanked. Because
            // bindUserInfo shows the default whenever the avatar is empty, later binds from the
            // cache keep it.
            userHeadIcon.setImageResource(R.drawable.icon_default_head);
            FalaUserInfo info = ServiceHolder.INSTANCE.getUserService().getUserInfo();
            info.setAvatar("");
            ServiceHolder.INSTANCE.getUserService().saveUserInfo(info);
        }
    }

    /**
     * Without a threadMode, EventBus delivers this on the posting thread. Type 2 carries a like
     * state change: a praised video adds one to the like tab, otherwise one is taken off, clamped
     * at zero. A count of 5 with a like becomes 6; a count of 0 with an unlike stays 0.
     */
    @Subscribe
    public  void onEvent(VideoUpdateEvent event) {
        if (event.type == 2) {
            if (event.video!= null&& event.video.relationship != null) {
                if (event.video.relationship.isVideoPraise()) {
                    if (likeTab != null) {
                        likeTab.setTabNums(String.valueOf(likeTab.getTabNums() + 1));
                    }
                } else if (likeTab != null) {
                    long like = likeTab.getTabNums() > 0 ? likeTab.getTabNums() - 1 : 0;
                    likeTab.setTabNums(String.valueOf(like));
                }

            }
        }
    }

    @Subscribe
    public  void onEvent(MyVideoDeleteEvent event) {
        // For the upload action the video tab count goes up by one and the record prompt is
        // hidden. Neither happens before the tabs exist, because both sit inside the wordsTab
        // check.
        if (event.action == "UPLOAD_NEW_VIDEO") {
            if (wordsTab != null) {
                wordsTab.setTabNums(String.valueOf(wordsTab.getTabNums() + 1));
                if (recordVideoLayout != null) {
                    recordVideoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindUserInfo(FalaUserInfo info) {
        // When info is null or the user is logged out, nothing here runs and every view keeps its
        // previous state.
        if (info != null && ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            userInfoLayout.setVisibility(View.VISIBLE);
            nickname = info.getNickname();
            userNameText.setText(nickname);
            userIdText.setText("ID:" + info.getUserId());
            // The resolved value is shown as the country text only when it is non-empty; otherwise
            // the country view is hidden.
            String countryCode = ServiceHolder.INSTANCE.getUserService().resolveAvatar(info.getCountryCode());
            if (!TextUtils.isEmpty(countryCode)) {
                countryText.setVisibility(View.VISIBLE);
                countryText.setText(countryCode);
            }else {
                countryText.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.getDesc())) {
                signText.setText(getString(R.string.sign_default_str));
            } else {
                signText.setText(info.getDesc());
            }
            fansNumsText.setText(String.valueOf(info.getFansCount()));
            followNumsText.setText(String.valueOf(info.getFollowCount()));
            // The header like count uses getVideoPraiseCount while the like tab uses
            // getPraiseCount, so the two numbers can differ.
            likeNumsText.setText(String.valueOf(info.getVideoPraiseCount()));
            if (likeTab != null) {
                likeTab.setTabNums(String.valueOf(info.getPraiseCount()));
            }
            if (wordsTab != null) {
                wordsTab.setTabNums(String.valueOf(info.getVideoCount()));
            }

            // A user with zero videos sees the record prompt bouncing. The animation restarts from
            // the top on every bind that finds zero videos.
            if (info.getVideoCount() == 0) {
                recordVideoLayout.setVisibility(View.VISIBLE);
                startBounceAnimation(recordVideoLayout);
            }else {
                recordVideoLayout.setVisibility(View.GONE);
            }
            shareUrl = info.getShareUrl();
            if (!TextUtils.isEmpty(info.getAvatar())) {
                ImageLoader.loadWithCacheStrategy(AppContext.getContext(), info.getAvatar(), userHeadIcon, R.drawable.icon_default_head, R.drawable.icon_default_head);
            } else {
                userHeadIcon.setImageResource(R.drawable.icon_default_head);
            }
            if (maleValue.equals(info.getGender())) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.user_center_icon_man);
            } else if (femaleValue.equals(info.getGender())) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.user_center_icon_female);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
            // Only the text before the first '-' is read as the year, and the age is the current
            // calendar year minus that year. Month and day are ignored, so anyone whose birthday
            // hasn't come yet this year shows one year older. A birth value without '-' hides the
            // age.
            if (info.getBirth() != null && info.getBirth().contains("-")) {
                String[] strings = info.getBirth().split("-");
                String birthYear = strings[0];
                if (!TextUtils.isEmpty(birthYear)) {
                    ageText.setVisibility(View.VISIBLE);
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    int years = currentYear - Integer.parseInt(birthYear);
                    ageText.setText(String.valueOf(years));
                }
            } else {
                ageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set before initTabs runs so later fetches, one per resume, never add a second pair of tabs.
     */
    private boolean tabsInitialized = false;

    /**
     * The listener is attached only after both tabs are added, so the automatic selection of the
     * first tab doesn't fire it. The video fragment was already shown by showFirstTab.
     */
    private void initTabs(String userId) {
        TabLayout.Tab vTab = tabLayout.newTab();
        wordsTab = new ItemTabView(getActivity());
        wordsTab.setTabStr(getString(R.string.tab_words));
        vTab.setCustomView(wordsTab);
        tabLayout.addTab(vTab);

        /*like tabs*/
        TabLayout.Tab lTab = tabLayout.newTab();
        likeTab = new ItemTabView(getActivity());
        likeTab.setTabStr(getString(R.string.tab_like));
        lTab.setCustomView(likeTab);
        tabLayout.addTab(lTab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the user's video list; position 1 builds the collect list,
                // passing the user ID taken from the fetch that created these tabs.
                switch (tab.getPosition()) {
                    case 0:
                        wordsTab.setTabState(true);
                        likeTab.setTabState(false);
                        showVideoFragment();
                        break;
                    case 1:
                        wordsTab.setTabState(false);
                        likeTab.setTabState(true);
                        if (collectFragment == null) {
                            collectFragment = (Fragment) ARouter.getInstance().build("/mine/botoomfragment")
                                    .withString("TYPE_FRAGMENT", "TYPE_FRAGMENT_COLLECT").withString("USER_ID_KEY", userId)
                                    .navigation();
                            showFragment(collectFragment, true);
                        } else {
                            showFragment(collectFragment, false);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // This must run after both addTab calls, because the reflection loop only touches tabs
        // already present in the strip.
        setTabStripSideMargins(tabLayout, 34, 34);
    }

    private void initListeners() {
        // Head, more and share clicks go through onClick. The fans and focus layouts get no
        // listener here.
        userHeadIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        shareUserInfoText.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            this.startActivity(new Intent(getActivity(), CommonProblemActivity.class));
        });
        // Expanded clears the title and makes the toolbar transparent; collapsed shows the
        // nickname and makes it opaque. Any other state leaves both as they were.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //展开状态
                  titleText.setText("");
                  toolbar.setAlpha(0f);
                } else if (state == State.COLLAPSED) {
                   //折叠状态
                   titleText.setText(nickname);
                   toolbar.setAlpha(1f);
                }
            }
        });
    }

    /*load userInfo request*/
    private void loadUserInfo(String userId) {
        // The result is cast to FalaUserInfo. On failure a toast with the error message appears
        // only while the fragment still has an activity.
        UserCenterClient.getInstance().getUser(new ApiObserver() {
            @Override
            public void onNext(Object data) {
                handleUserInfo((FalaUserInfo) data);
            }

            @Override
            public void onFailure(ApiException e) {
                if (getActivity() != null) {
                    ToastUtils.show(e.getMessage());
                }
            }

            // The order matters: the user is saved, the tourist flag is cleared, and the tabs are
            // built once before bindUserInfo, so that bind can fill the new tab counts.
            public void handleUserInfo(FalaUserInfo info) {
                if (info != null) {
                    ServiceHolder.INSTANCE.getUserService().saveUserInfo(info);
                    PrefUtils.putBoolean("fala_is_tourist_key", false);
                    if (!tabsInitialized) {
                        tabsInitialized = true;
                        initTabs(info.getUserId());
                    }
                    bindUserInfo(info);
                }
            }
        });
    }

    private void loadSessionToken() {
        // Stores the returned token only when it is non-empty; failures are just logged, and any
        // saved token stays as it was.
        UserCenterClient.getInstance().startSession(new ApiObserver() {
            @Override
            public void onNext(Object data) {
                handleSessionResult((SessionResult) data);
            }

            @Override
            public void onFailure(ApiException e) {
               ThrowableExtension.printStackTrace(e);
            }

           public void handleSessionResult(SessionResult result) {
                if (result != null && !TextUtils.isEmpty(result.getToken())) {
                    ServiceHolder.INSTANCE.getUserService().saveToken(result.getToken());
                }
            }
        });
    }
    /**
     * The dialog is created lazily and set to null after cancel or OK, so each opening builds a
     * fresh one. OK flags "editor", "setting" and "feedback" open their screens, and any other
     * flag only closes the dialog.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new UserInfoMoreDialog(getActivity());
            moreDialog.setActionListener(new BaseDialog.ActionListener() {
                @Override
                public void onCancle() {
                    if (moreDialog != null) {
                        moreDialog.cancel();
                        moreDialog = null;
                    }
                }

                @Override
                public void onOk(String flag) {
                    if (moreDialog != null) {
                        moreDialog.cancel();
                        moreDialog = null;
                    }
                    if ("editor".equals(flag)) {
                        UserCenterFragment.this.startActivity(new Intent(getActivity(), UserInfoEditActivity.class));
                    } else if ("setting".equals(flag)) {
                        UserCenterFragment.this.startActivity(new Intent(getActivity(), SettingActivity.class));
                    } else if ("feedback".equals(flag)) {
                        UserCenterFragment.this.startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    }
                }
            });
        }
        // The check comes after the dialog is built but before show(), so nothing is shown on an
        // activity that is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        moreDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (v.getId() == R.id.more_ico) {
            showMoreDialog();
        }else if (v.getId() == R.id.share_userinfo_tv) {
            // Avatar and nickname are read from the cached user at click time, while the link
            // comes from the last bind.
            new ShareDialog(getActivity(),
                    ServiceHolder.INSTANCE.getUserService().getUserInfo().getAvatar(),
                    ServiceHolder.INSTANCE.getUserService().getUserInfo().getNickname(),
                    shareUrl,
                    "",
                   "",
                    "share_type_mine"
                    ).show();
        }else if (v.getId() != R.id.fans_ly && v.getId() != R.id.focus_ly && v.getId() == R.id.user_head_ico) {
            startActivity(new Intent(getActivity(), UserInfoEditActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bounce animation repeats forever, so it is cancelled and dropped here to stop it
        // once the fragment is destroyed.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    public String getSource() {
        return "my_profile";
    }

}
