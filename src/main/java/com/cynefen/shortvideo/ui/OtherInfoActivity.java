/*
 * Shows another user's profile screen. It reads the user id from the launching intent, fetches the
 * profile once through VideoRepository, and on success fills the header views, the follow buttons
 * and two tabs whose fragments are hidden and shown inside content_fly. Follow state lives in
 * followingState and followedState as ints where 1 means yes. The follow, unfollow and
 * FollowChangedEvent paths each set these fields and then call refreshFollowState, which turns
 * them into button labels. The app bar listener swaps the more icon for a compact title follow
 * button as the header collapses.
 */
package com.cynefen.shortvideo.ui;

import app.news.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.OtherInfoResult;
import com.cynefen.shortvideo.ui.fragment.CollectFragment;
import com.cynefen.shortvideo.ui.fragment.UserVideoFragment;
import com.cynefen.shortvideo.widget.MoreDialog;
import com.cynefen.shortvideo.widget.OtherInfoShareDialog;
import com.cynefen.shortvideo.widget.ReportDialog;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.image.ImageLoader;

import app.recycler.ToastUtils;
import app.scroll.AppBarStateListener;
import app.media.ServiceHolder;

import event.FollowChangedEvent;

import widget.ItemTabView;

import java.lang.reflect.Field;
import java.util.Calendar;

import model.FalaUserInfo;
import model.FollowsInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Callers that route here by this path must put the profile id under the other_id key, because
 * onAddClick reads only that extra.
 */
@Route(path = "/video/OtherInfoActivity")
public class OtherInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_other_info;
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    private static final int DEFAULT_TYPE = 1;
    /**
     * Empty until onAddClick reads the extra, and requestOtherInfo does nothing while it is empty.
     * After a successful load it is replaced by the user id the server returned.
     */
    private String otherId = "";
    private boolean isIm = false;
    /**
     * Both fields use 1 for yes, and refreshFollowState and toggleFollow treat any other value as
     * no. They stay 0 until bindUserInfo copies them from the relationship in the response.
     */
    private int followingState;
    private int followedState;
    private ImageView headIco;
    private TextView userNameTv;
    private TextView userIdTv;
    private TextView signTv;
    private TextView followNumsTv;
    private TextView fansNumsTv;
    private TextView likeNumsTv;
    private TextView focusTv;
    private ImageView moreIco;
    private FrameLayout contentFly;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView titleFocusTv;
    private LinearLayout focusLy;
    private LinearLayout fansLy;
    private LinearLayout likeLy;
    private TabLayout tabLayout;
    private ItemTabView wordsTabView;
    private ItemTabView likeTabView;
    private UserVideoFragment userFragment;
    private CollectFragment collectFragment;
    private TextView countryTv;
    private ImageView sexIco;
    private TextView ageTv;
    private OtherInfoShareDialog shareDialog;
    private MoreDialog moreDialog;
    /**
     * Filled by bindUserInfo. The nickname is null until then, so a header collapsed before the
     * load gets a null title.
     */
    private String nickname, avatarUrl, shareUrl;
    /**
     * The full profile response, kept for the follow callbacks, which read the user id, nickname,
     * avatar and isFollowed flag from it. It is null until a load succeeds.
     */
    private OtherInfoResult userInfoResult;
    public static final String EXTRA_OTHER_ID = "other_id";
    public static final String EXTRA_IS_IM_ID = "isImId";

    /**
     * The view lookups must finish before bindClickListeners attaches listeners to several of
     * these views. onAddClick runs last because its network callback writes into the views.
     */
    @Override
    protected void initView() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_while);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        headIco = findViewById(R.id.user_head_ico);
        userNameTv = findViewById(R.id.user_name_tv);
        userIdTv = findViewById(R.id.user_id_tv);
        signTv = findViewById(R.id.sign_tv);
        followNumsTv = findViewById(R.id.follow_nums);
        fansNumsTv = findViewById(R.id.fans_nums);
        likeNumsTv = findViewById(R.id.like_nums);
        focusTv = findViewById(R.id.focus_tv);
        moreIco = findViewById(R.id.more_ico);
        contentFly = findViewById(R.id.content_fly);
        titleFocusTv = findViewById(R.id.title_focus_tv);
        focusLy = findViewById(R.id.focus_ly);
        fansLy = findViewById(R.id.fans_ly);
        likeLy = findViewById(R.id.like_ly);
        tabLayout = findViewById(R.id.toolbar_tab);
        countryTv = findViewById(R.id.country_tv);
        ageTv = findViewById(R.id.age_tv);
        sexIco = findViewById(R.id.sex_ico);

        bindClickListeners();
        onAddClick();
    }

    /**
     * Puts the id under EXTRA_OTHER_ID, the key onAddClick reads.
     */
    public static void start(Context context, String otherId) {
        Intent intent = new Intent(context, OtherInfoActivity.class);
        intent.putExtra(EXTRA_OTHER_ID, otherId);
        context.startActivity(intent);
    }

    /**
     * When the extra is absent, otherId keeps its empty value and the request below returns
     * without a call.
     */
    private void onAddClick() {
        if (getIntent().hasExtra(EXTRA_OTHER_ID)) {
            otherId = getIntent().getStringExtra(EXTRA_OTHER_ID);
        }

        requestOtherInfo();
    }

    private void bindClickListeners() {
        focusTv.setOnClickListener(this);
        moreIco.setOnClickListener(this);
        titleFocusTv.setOnClickListener(this);;
        focusLy.setOnClickListener(this);
        fansLy.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> finish());

        // AppBarStateListener reports EXPANDED, COLLAPSED or another state. Only the fully
        // collapsed header shows the title follow button; every other state shows the more icon
        // instead. A blocked user never gets the title follow button, which matches
        // refreshFollowState hiding focusTv in the same case.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    titleFocusTv.setVisibility(View.GONE);
                    moreIco.setVisibility(View.VISIBLE);
                } else if (state == State.COLLAPSED) {
                    moreIco.setVisibility(View.GONE);
                    if(ServiceHolder.INSTANCE.getUserService().isBlocked(otherId)){
                        titleFocusTv.setVisibility(View.GONE);
                    }else{
                        titleFocusTv.setVisibility(View.VISIBLE);
                    }
                    // The nickname can still be null if the header collapses before the profile
                    // arrives.
                    collapsingToolbarLayout.setTitle(nickname);
                } else {
                    titleFocusTv.setVisibility(View.GONE);
                    moreIco.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Adds two custom tabs, one labelled with the video count string and one with the praise
     * count, and then shows the video fragment. It is called from the load callback for each
     * accepted response.
     */
    private void setupTabs(OtherInfoResult result) {
        TabLayout.Tab tab = tabLayout.newTab();
        wordsTabView = new ItemTabView(this);
        wordsTabView.setTabStr(getString(R.string.tab_words));
        wordsTabView.setTabNums(result.getOtherInfo().getVideoCountStr());
        tab.setCustomView(wordsTabView);
        tabLayout.addTab(tab);

        TabLayout.Tab tab2 = tabLayout.newTab();
        likeTabView  = new ItemTabView(this);
        likeTabView.setTabStr(getString(R.string.tab_like));
        likeTabView.setTabNums(String.valueOf(result.getOtherInfo().getPraiseCount()));
        tab2.setCustomView(likeTabView);
        tabLayout.addTab(tab2);

        // The selection listener is attached only after the tabs are added, so the automatic
        // selection of the first tab never reaches it. For that reason the video fragment is shown
        // here by hand.
        showUserFragment(result);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the video tab and position 1 the praise tab, in the order they
                // were added above.
                switch (tab.getPosition()) {
                    case 0:
                        wordsTabView.setTabState(true);
                        likeTabView.setTabState(false);
                        showUserFragment(result);
                        break;

                    case 1:
                        wordsTabView.setTabState(false);
                        likeTabView.setTabState(true);
                        // The collect fragment is built on first selection only, using otherId as
                        // it stands at that moment. Later selections just show the same instance
                        // again.
                        if(collectFragment == null){
                            collectFragment = CollectFragment.newInstance(CollectFragment.TYPE_COLLECT, otherId);
                            showFragment(collectFragment, true);
                        }else{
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

        // Puts 34 dp on each side of every tab; see setTabMargins.
        setTabMargins(tabLayout, 34, 34);
    }

    /**
     * userFragment is built once, for the user id in the response, and reused on later calls.
     */
    private void showUserFragment(OtherInfoResult result){
        if(userFragment == null) {
            userFragment = UserVideoFragment.newInstance(result.getOtherInfo().getUserId());
            showFragment(userFragment, true);
        }else {
            showFragment(userFragment, false);
        }
    }

    /**
     * Each call hides both fragments and shows frag in one transaction, so only one fragment is
     * visible in content_fly at a time. addFragment must be true only on the first show, since
     * FragmentManager rejects adding the same instance twice.
     */
    private void showFragment(Fragment frag, boolean addFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 隐藏所有Fragment
        hideFragments(transaction);
        if(addFragment){
            transaction.add(R.id.content_fly, frag);
        }

        transaction.show(frag);
        // commitAllowingStateLoss does not throw when instance state has already been saved. That
        // can happen here because this path runs from a network callback as well as from tab
        // clicks.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fields that are still null are skipped. A fragment assigned just before showFragment is
     * hidden here as well, but the show queued after it in the same transaction leaves it visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if(collectFragment != null) {
            transaction.hide(collectFragment);
        }
        if(userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    /**
     * The success callback casts the payload to OtherInfoResult, and a failure shows the error
     * message as a toast.
     */
    private void requestOtherInfo() {
        if (TextUtils.isEmpty(otherId)) {
            return;
        }
        VideoRepository.getInstance().getUserInfo(this, new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleOtherInfo((OtherInfoResult) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showToast(e.getMessage());
            }

            public void handleOtherInfo(OtherInfoResult result) {
                // A response that lacks the profile or the relationship is dropped without a
                // message. The screen then keeps its layout defaults and gets no tabs.
                if (result != null && result.getOtherInfo() != null
                        && result.getRelationship() != null) {

                    otherId = result.getOtherInfo().getUserId();
                    // userInfoResult has to be set before bindUserInfo, which reads the follow
                    // flags from it. refreshFollowState runs after bindUserInfo so those flags are
                    // already in place.
                    userInfoResult = result;

                    FalaUserInfo userInfo = result.getOtherInfo();
                    bindUserInfo(userInfo);
                    focusLy.setVisibility(View.VISIBLE);
                    fansLy.setVisibility(View.VISIBLE);
                    likeLy.setVisibility(View.VISIBLE);
                    refreshFollowState();
                    setupTabs(result);
                }
            }
        }, otherId);
    }

    /**
     * Gender arrives as a string code, and these are the two values that pick an icon.
     */
    private final String maleCode = "1";
    private final String femaleCode = "2";

    /**
     * Copies the profile into the header views and caches nickname, avatarUrl and shareUrl for the
     * toolbar title and the share dialog.
     */
    private void bindUserInfo(FalaUserInfo result) {
        nickname = result.getNickname();
        avatarUrl = result.getAvatar();

        ImageLoader.loadDefaultWithPlaceholder(this, result.getAvatar(),
                headIco, R.drawable.icon_default_head);
        userNameTv.setText(nickname);
        userIdTv.setText(getString(R.string.desc_id, result.getUserId()));

        // An empty or null description falls back to the default sign text.
        if (TextUtils.isEmpty(result.getDesc())) {
            signTv.setText(getString(R.string.sign_default_str));
        } else {
            signTv.setText(result.getDesc());
        }

        followNumsTv.setText(String.valueOf(result.getFollowCount()));
        fansNumsTv.setText(String.valueOf(result.getFansCount()));
        likeNumsTv.setText(String.valueOf(result.getVideoPraiseCount()));
        collapsingToolbarLayout.setTitle(nickname);

        // The label text comes from resolveAvatar for the country code. An empty or null result
        // hides the label.
        String countryStr = ServiceHolder.INSTANCE.getUserService()
                .resolveAvatar(result.getCountryCode());

        if(!TextUtils.isEmpty(countryStr)){
            countryTv.setVisibility(View.VISIBLE);
            countryTv.setText(countryStr);
        }else{
            countryTv.setVisibility(View.GONE);
        }

        // Any gender value other than the two codes, null included, hides the icon, because equals
        // on a constant returns false for null.
        if(maleCode.equals(result.getGender())){
            sexIco.setVisibility(View.VISIBLE);
            sexIco.setImageResource(R.drawable.user_center_icon_man);
        }else if(femaleCode.equals(result.getGender())){
            sexIco.setVisibility(View.VISIBLE);
            sexIco.setImageResource(R.drawable.user_center_icon_female);
        }else{
            sexIco.setVisibility(View.GONE);
        }

        // The age is the current calendar year minus the text before the first dash, so a first
        // part 30 below the current year shows 30. Month and day are ignored. A value with no dash
        // hides the label.
        if(result.getBirth() != null && result.getBirth().contains("-")){
            String birthStrs[] = result.getBirth().split("-");
            String birthYearStr = birthStrs[0];
            if(!TextUtils.isEmpty(birthYearStr)){
                ageTv.setVisibility(View.VISIBLE);
                int year = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthYearStr); //得到当前的年份
                ageTv.setText(String.valueOf(year));
            }
        }else{
            ageTv.setVisibility(View.GONE);
        }

        shareUrl = result.getShareUrl();
        // Seeds the follow fields from the response relationship; refreshFollowState reads them
        // right after.
        followingState = userInfoResult.getRelationship().isFollowing;
        followedState = userInfoResult.getRelationship().isFollowed;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reaches TabLayout's private mTabStrip field by reflection to lay out each tab view. If the
     * field is missing in the support library in use, or the cast fails, the exception is printed
     * and the tabs keep their default layout.
     */
    private void setTabMargins(TabLayout tabLayout, int start, int end) {
        try {
            //拿到tabLayout的mTabStrip属性
            Field mTabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
            mTabStripField.setAccessible(true);

            LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);

                //清除 padding 和 margin，确保 layout_weight 起作用。
                tabView.setPadding(0, 0, 0, 0);
                // A width of 0 with weight 1 makes the tabs share the strip equally after their
                // margins. The start and end values are converted from dp to pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                params.setMarginStart(DisplayUtils.dpToPx(start));
                params.setMarginEnd(DisplayUtils.dpToPx(end));

                tabView.setLayoutParams(params);

                tabView.invalidate();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Both follow buttons share one state: they are selected when following. When both flags are
     * 1, the mutual label replaces the text set by the branch above on both buttons.
     */
    private void refreshFollowState() {
        if (ServiceHolder.INSTANCE.getUserService().isBlocked(otherId)) {
            focusTv.setVisibility(View.GONE);
        } else {
            focusTv.setVisibility(View.VISIBLE);
        }

        if (1 == followingState) {
            focusTv.setSelected(true);
            titleFocusTv.setSelected(true);
            titleFocusTv.setText(getString(R.string.focus_some_one));
            focusTv.setText(getString(R.string.focus_some_one));
        } else {
            focusTv.setSelected(false);
            titleFocusTv.setSelected(false);
            titleFocusTv.setText(getString(R.string.following_some_one));
            focusTv.setText(getString(R.string.title_btn_add_focu));
        }

        if (followingState == 1 && followedState == 1) {
            titleFocusTv.setText(getString(R.string.focus_each_other));
            focusTv.setText(getString(R.string.focus_each_other));
        }
    }

    /**
     * Sends the follow through the user service's getFollows call for otherId. On success it sets
     * followingState to 1 locally rather than reloading the profile. It also updates an open share
     * dialog and posts a FollowChangedEvent with the follow count from the response.
     */
    private void followUser() {
        ServiceHolder.INSTANCE.getUserService().getFollows(this, otherId, new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleFollowed((FollowsInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showToast(e.getMessage());
            }

            public void handleFollowed(FollowsInfo followsInfo) {
                followingState = 1;
                refreshFollowState();
                ToastUtils.showToast(R.string.focus_some_one);

                if(shareDialog != null){
                    shareDialog.setFollowing(true);
                }

                // The followed flag comes from the relationship stored with the profile response,
                // not from the followedState field.
                boolean followed = 1 == userInfoResult.getRelationship().isFollowed;

                EventBus.getDefault().post(new FollowChangedEvent(userInfoResult.getOtherInfo().getUserId(),
                        userInfoResult.getOtherInfo().getNickname(),
                        userInfoResult.getOtherInfo().getAvatar(),
                        true, followed, followed, followsInfo.getFollowCount()));
            }
        });
    }

    /**
     * Mirrors followUser through getFollowers. It sets followingState to 0, and its event passes
     * false for the following flag and for the sixth argument.
     */
    private void unfollowUser() {
        ServiceHolder.INSTANCE.getUserService().getFollowers(this, otherId, new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleUnfollowed((FollowsInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showToast(e.getMessage());
            }

            public void handleUnfollowed(FollowsInfo followsInfo) {
                followingState = 0;
                refreshFollowState();
                ToastUtils.showToast(R.string.cancel_focus_succ);

                if(shareDialog != null){
                    shareDialog.setFollowing(false);
                }

                boolean followed = 1 == userInfoResult.getRelationship().isFollowed;

                EventBus.getDefault().post(new FollowChangedEvent(userInfoResult.getOtherInfo().getUserId(),
                        userInfoResult.getOtherInfo().getNickname(),
                        userInfoResult.getOtherInfo().getAvatar(),
                        false, followed, false, followsInfo.getFollowCount()));
            }
        });
    }

    /**
     * The dialog is built lazily and filled from the avatarUrl, nickname and shareUrl fields with
     * the share type share_type_mine. Both cancel and ok dismiss it and clear the field, so the
     * next call builds a fresh dialog.
     */
    private void showShareDialog(Activity activity, String avatar, String nickName,
                                 String shareUrl, String shareType){
        if(shareDialog == null) {
            shareDialog = new OtherInfoShareDialog(this);
            shareDialog.create();
            shareDialog.share(this, avatarUrl, nickname, shareUrl, "share_type_mine");
            shareDialog.setActionListener(new BaseDialog.ActionListener() {
                @Override
                public void onCancle() {
                    if(shareDialog != null){
                        shareDialog.cancel();
                        shareDialog = null;
                    }
                }

                @Override
                public void onOk(String action) {
                    if(shareDialog != null){
                        shareDialog.cancel();
                        shareDialog = null;
                    }
                }
            });
        }

        // The show is skipped while the activity is finishing, since a dialog cannot be attached
        // to a window that is going away.
        if(!isFinishing()){
            shareDialog.show();
        }
    }

    /**
     * Runs on the main thread because it updates views. Events from other screens about this
     * profile's user update the button here as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowChangedEvent event) {
        // TextUtils.equals also matches when both ids are null. The event's booleans map to the
        // same 1 or 0 encoding the button logic reads.
        if(event != null && TextUtils.equals(otherId, event.userId)) {
            followingState = event.following == true ? 1 : 0;
            followedState = event.followed == true ? 1 : 0;
            refreshFollowState();
        }
    }

    /**
     * A new report dialog for otherId is created on every call.
     */
    private void reportUser(){
        ReportDialog reportDialog = new ReportDialog(this, otherId);
        reportDialog.show();
    }

    /**
     * The more dialog follows the same lazy pattern as the share dialog: its listener clears the
     * field after closing. An ok action of share then opens the share dialog, and report opens the
     * report dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_ico) {
            if (moreDialog == null) {
                moreDialog = new MoreDialog(this);
                moreDialog.setOtherId(otherId);
                moreDialog.setActionListener(new BaseDialog.ActionListener() {
                    @Override
                    public void onCancle() {
                        if (moreDialog != null) {
                            moreDialog.cancel();
                            moreDialog = null;
                        }
                    }

                    @Override
                    public void onOk(String action) {
                        if (moreDialog != null) {
                            moreDialog.cancel();
                            moreDialog = null;
                        }

                        if("share".equals(action)){
                            showShareDialog(OtherInfoActivity.this, avatarUrl, nickname,
                                    shareUrl, "share_type_mine");
                        }else if("report".equals(action)){
                            reportUser();
                        }
                    }
                });
            }

            if (moreDialog != null && !isFinishing()) {
                moreDialog.show();
            }

        } else if (v.getId() == R.id.focus_tv) {
            // The header button and the collapsed title button both run the same toggle.
            toggleFollow();
        } else if(v.getId() == R.id.title_focus_tv){
            toggleFollow();
        } else if (v.getId() == R.id.focus_ly) {
            // Both counter areas open the same route with the uid. get_fans is false for the
            // follow area and true for the fans area, and nothing opens until a non-empty id is
            // known.
            if (TextUtils.isEmpty(otherId)) {
                return;
            }
            ARouter.getInstance().build("/user/MyFansActivity").withString("uid", otherId).withBoolean("get_fans", false).navigation();
        } else if (v.getId() == R.id.fans_ly) {
            if (TextUtils.isEmpty(otherId)) {
                return;
            }
            ARouter.getInstance().build("/user/MyFansActivity").withString("uid", otherId).withBoolean("get_fans", true).navigation();
        }
    }

    /**
     * Only a logged-in user can toggle: followingState 1 leads to unfollowUser, and any other
     * value leads to followUser. Without a login, clearSession is called with this activity
     * instead.
     */
    private void toggleFollow() {
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            if (1 != followingState) {
                followUser();
            }else{
                unfollowUser();
            }
        } else {
            ServiceHolder.INSTANCE.getUserService().clearSession(OtherInfoActivity.this);
        }
    }

    @Override
    public String getSource() {
        return "user_profile";
    }
}
