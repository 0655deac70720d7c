/*
 * Hosts the main screen: a bottom tab bar that swaps the home feed, follow pager, message center
 * and user center fragments inside one container, plus a full-screen video overlay. initView
 * prepares the window, opens the home tab and starts background requests for the location country
 * tag, report reasons, app version and settings; their results land in preferences, dialogs or a
 * push tag. The tab handlers share currentFragment and the lazily created fragment fields, and
 * switchFragment detaches every known fragment before it attaches the chosen one. Orientation
 * events, configuration changes and back presses work with PlayerManager and the
 * VideoDetailPresenter2 singleton to move the player in and out of full screen. EventBus
 * subscriptions drive the upload progress bar, the badge dot, IM login and removal of the loading
 * screen.
 */
package com.cynefen.news.ui;

import app.news.BaseActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.service.LocationIntentService;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.common.ui.widget.CommonDialogs;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.msgcenter.badge.BadgeManager;
import com.cynefen.msgcenter.session.MsgCenterManager;
import com.cynefen.msgcenter.session.event.TagEvent;
import com.cynefen.msgcenter.ui.fragment.MessageCenterFragment;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.R;
import com.cynefen.news.dialog.UpdateDialog;
import com.cynefen.news.misc.LocationHelper;
import com.cynefen.news.netsdk.model.OrientationEvent;
import com.cynefen.news.netsdk.model.entity.FullScreenEvent;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.event.LoadingDoneEvent;
import com.cynefen.shortvideo.event.ToggleCounter;
import com.cynefen.shortvideo.util.VideoNavigator;
import com.cynefen.shortvideo.util.PlayStateManager;
import com.cynefen.shortvideo.model.ReportReason;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoNewsFragment;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.fragment.FocusPagerFragment;
import com.cynefen.shortvideo.ui.fragment.FollowVideoFragment;
import com.cynefen.shortvideo.ui.fragment.VideoPagerFragment;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.cynefen.shortvideo.widget.PostVideoProgressView;
import com.cynefen.shortvideo.widget.ReportDialog;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.CollectionUtils;
import com.cynefen.utils.DisplayUtils;
import com.onesignal.OneSignal;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.LoginDialogActivity;
import com.veldatia.fala.dialog.EvaluateDialog;
import com.veldatia.fala.profile.UserCenterFragment;
import com.veldatia.fala.model.FalaVersionInfo;

import contract.MainView;

import events.TabRefreshEvent;

import app.media.HistoryManager;
import app.media.ServiceHolder;

import app.recycler.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import model.FalaUserInfo;
import model.LoginStateBean;
import model.StoroKey;
import model.VideoConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * main activity
 * usercenter - focus - hometab
 */
@Route(path = "/fala/MainActivity")
public class MainActivity extends BaseActivity implements View.OnClickListener, MainView {
    /**
     * Matched in onRequestPermissionsResult so that only the publish permission request leads to
     * startPublish or the help dialog.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    /**
     * EXTRA_TO_WHERE and EXTRA_INTENT_PARAMETER are written by start and read by
     * handleIntentExtras; both must be present for any target to be opened.
     */
    public static final String EXTRA_TO_WHERE = "TO_WHERE";
    public static final String EXTRA_INTENT_PARAMETER = "INTENT_PARAMETER";
    public static final String TARGET_SHORT_VIDEO = "TO_SHORT_VIDEO";
    public static final String TARGET_SMALL_VIDEO = "TO_SMALL_VIDEO";
    public static final String TARGET_OTHER_CENTER = "TO_OTHER_CENTER";
    public static final String CONFIGURE_KEY = "configure_key";

    // new version code
    private static final String NEW_VERSION_CODE_KEY = "NEW_VERSION_CODE";

    /**
     * Checked one by one before recording starts; only the entries not yet granted are requested.
     */
    private static final String PERMISSIONS[] = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Bind(R.id.content)
    FrameLayout content;
    @Bind(R.id.tv_dot)
    TextView tvDot;
    @Bind(R.id.tvTitleMessage)
    TextView mTvTitleMessage;
    @Bind(R.id.tvFocus)
    TextView mTvFocus;
    @Bind(R.id.llShortVideo)
    View mLlShortVideo;
    @Bind(R.id.llMine)
    View mLlMine;
    @Bind(R.id.llFocus)
    View mLlFocus;
    @Bind(R.id.rlTabMessage)
    View mLlTabMessage;
    @Bind(R.id.imMore)
    View mImMore;
    @Bind(R.id.main_playerContent)
    View playerContent;
    @Bind(R.id.main_videoContent)
    LinearLayout videoContent;
    @Bind(R.id.main_closeFull)
    ImageView closeFull;
    @Bind(R.id.ivGuideFocus)
    ImageView ivGuideFocus;
    @Bind(R.id.llTab)
    FrameLayout mTabFly;
    @Bind(R.id.tab_line)
    View mTabLine;

    /**
     * Tracks the fragment attached in the content container. switchFragment updates it, and the
     * tab handlers compare against it to skip re-selecting a tab.
     */
    private Fragment currentFragment;
    private ShortVideoNewsFragment homeFragment;
    private UserCenterFragment meFragment;
    /**
     * Holds the MessageCenterFragment used by the message tab. onEvent(TagEvent) compares it with
     * currentFragment to decide how to treat the badge.
     */
    private MessageCenterFragment focusFragment;

    private guide.core.GuideManager guideManager;

    /**
     * Holds the FocusPagerFragment shown by the follow tab. Like the other fragment fields it is
     * created on first use and reused afterwards.
     */
    private FocusPagerFragment shortVideoFragment;

    /**
     * Uptime of the last back press that showed the exit toast, read by exitOnDoubleBack.
     */
    private long lastBackPressTime;
    /**
     * Built lazily by showMoreDialog and reused; dismissMoreDialog tolerates it being null.
     */
    private Dialog moreDialog;

    // for keep landscape
    private Handler handler = new Handler();
    // for keep uploading progress
    private PostVideoProgressView postVideoProgressView;
    /**
     * Set when an OrientationEvent asks for landscape, and cleared by onConfigurationChanged once
     * landscape arrives, so the full_screen event can be logged as a click rather than a rotation.
     */
    private boolean fullScreenRequested = false;
    private OrientationEventListener orientationListener;
    private Subscription subscription;
    private VideoNavigator publishHelper;

    private static final String SHORT_VIDEO_TAG = "shortVideo";
    private static final String MAGIC_VIDEO_TAG = "magicVideo";

    private final int defaultTab = 1;
    private final int maxTab = 2;
    /**
     * The rating dialog appears when the stored open count read at startup equals this value,
     * which means the tenth launch.
     */
    private final int maxOpenCount = 10;
    /**
     * Upload progress at or above this count hides the progress view.
     */
    private final int progressComplete = 100;
    /**
     * Two back presses closer together than this many milliseconds close the activity.
     */
    private final int backPressInterval = 2000;
    private final String shortVideoKey = "short_video";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        // From Lollipop on, the layout is drawn behind a transparent status bar while keeping
        // stable insets.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Looked up by hand because this view has no bound field.
        postVideoProgressView = (PostVideoProgressView) findViewById(R.id.post_video_pro_view);
        // The home tab is opened first, so the container holds a fragment and currentFragment is
        // set before any event handler or intent target runs.
        initHomeTab();
        startLocationService();
        onAddClick();//设置国家位置地址
        loadReportReasons();//获取举报理由
        //im 登陆
        loginIm();

        VideoDetailPresenter2.setInstance(new VideoDetailPresenter2(this, true));
        initPlayer();
        // Runs after the home tab is in place, so a detail or profile screen opened from the
        // intent sits on top of a ready main screen.
        handleIntentExtras();
        checkAppVersion();
        checkOpenCount();
        loadConfigure();

        // orientation change listener
        this.orientationListener = new OrientationEventListener(this) {
            @Override public void onOrientationChanged(int orientation) {
            }
        };

        // A fallback that removes the loading screen after two seconds even if no LoadingDoneEvent
        // arrives.
        scheduleHideLoading();
    }

    private void initPlayer() {
        VideoDetailPresenter2.setInstance(new VideoDetailPresenter2(this, true));
    }

    /**
     * Permissions OK=> startPublish()
     */
    private void checkPermissionsThenPublish() {
        // Runtime permission checks exist only from API 23; on older systems the permissions are
        // granted at install time, so publishing starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> shouldRequestPermissions = new ArrayList<>();
            for (String p : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    shouldRequestPermissions.add(p);
                }
            }
            if (shouldRequestPermissions.size() > 0) {
                // The user's answer arrives in onRequestPermissionsResult, which decides whether
                // publishing starts.
                requestPermissions(shouldRequestPermissions.toArray(new String[shouldRequestPermissions.size()]), REQUEST_CODE_PERMISSIONS);
            } else {
                startPublish();
            }
        } else {
            startPublish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // If any result is denied, the help dialog is shown. Any other outcome, including an
            // empty result array, starts publishing.
            boolean anyDenied = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    anyDenied = true;
                }
            }
            if (anyDenied) {
                CommonDialogs.showPermissionHelpDialog(this);
            } else {
                startPublish();
            }
        }
    }

    /**
     * The navigator is created once and shared with the gallery path in onClick.
     */
    private void startPublish() {
        if (publishHelper == null) {
            this.publishHelper = new VideoNavigator(this);
        }
        publishHelper.openRecord();
    }

    /**
     * Builds the intent that handleIntentExtras later reads. param must be non-null for the target
     * to be acted on.
     */
    public static void start(Context context, String targetKey, String param) {
        Intent kt = new Intent(context, MainActivity.class);
        kt.putExtra(EXTRA_TO_WHERE, targetKey);
        kt.putExtra(EXTRA_INTENT_PARAMETER, param);
        context.startActivity(kt);
    }

    /**
     * On the first call this logs the homepage tab click, records homepage in the history and adds
     * a new fragment; later calls only re-attach the existing one.
     */
    private void initHomeTab() {
        if (homeFragment == null) {
            Analytics.INSTANCE.newEvent("click_tab")
                    .addParam("tab_name", "homepage")
                    .send();

            HistoryManager.getInstance().add("homepage");
            homeFragment = new ShortVideoNewsFragment();
            switchFragment(homeFragment, true);
        } else {
            switchFragment(homeFragment, false);
        }
        mLlShortVideo.setSelected(true);
    }

    private void startLocationService() {
        //启动定位服务
        Intent intent = new Intent(this, LocationIntentService.class);
        intent.setAction(LocationIntentService.ACTION_LOCATION);
        startService(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sensor rotation is allowed only while one of these two fragment types is current, the
        // window has focus and the player is active; every other case locks portrait.
        boolean isFragmentAllowed = currentFragment instanceof FollowVideoFragment
                || currentFragment instanceof VideoPagerFragment;
        if (isFragmentAllowed && hasFocus
                && PlayerManager.getInstance().isActive()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override public void onResume() {
        super.onResume();
        onGoogleAnalyticsResume(MainActivity.class.getSimpleName());
        // Refreshes the badge dot on each return, since unread state may have changed while the
        // activity was in the background.
        tvDot.setVisibility(BadgeManager.getInstance().hasUnread() ? View.VISIBLE : View.GONE);

        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Playback is paused and the orientation listener stopped whenever the activity leaves the
        // foreground; onResume enables the listener again.
        PlayerManager.getInstance().pause();

        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override protected void onDestroy() {
        // The player is reset and the presenter singleton cleared so they no longer point at this
        // activity, and pending handler callbacks such as the delayed loading-screen removal and
        // orientation restore are dropped.
        super.onDestroy();
        PlayerManager.getInstance().reset();
        VideoDetailPresenter2.clearInstance();
        handler.removeCallbacksAndMessages(null);

        currentFragment = null;
        homeFragment = null;
        meFragment = null;
    }

    private void checkOpenCount() {
        // The first launch stores the current time; the count defaults to 1 and is stored as one
        // more on every launch. For example, the tenth launch reads 10, and if it falls 2.5 days
        // after the first, betweenDays is 2 (whole 86,400,000 ms days), so the rating dialog
        // shows.
        long firstOpenTime = PrefUtils.getLongWithDefault(StoroKey.AppKey.firstOpenAppTime, 0L);
        int openCount = PrefUtils.getIntWithDefault(StoroKey.AppKey.openAppCount, 1);
        if (firstOpenTime == 0) {
            PrefUtils.putLong(StoroKey.AppKey.firstOpenAppTime, System.currentTimeMillis());
        } else {
            long durationMillis = System.currentTimeMillis() - firstOpenTime;
            long betweenDays = durationMillis / (1000 * 3600 * 24);
            if (betweenDays < 3 && openCount == maxOpenCount) {
                // 显示评价弹窗
                EvaluateDialog.show(this);
            }
        }
        PrefUtils.putInt(StoroKey.AppKey.openAppCount, openCount + 1);
    }

    private void loginIm() {
        // Only a logged-in user with stored info is logged in to IM; otherwise nothing happens.
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            FalaUserInfo userInfo = ServiceHolder.INSTANCE.getUserService().getUserInfo();
            if (userInfo != null) {
                IMManager.getInstance().login(userInfo.getImUserAccount(), userInfo.getSign());
            }
        }
    }

    /**
     * Both extras are required. Only the other-center and small-video targets open a screen here;
     * any other target value does nothing.
     */
    private void handleIntentExtras() {
        if (getIntent() != null) {
            String target = getIntent().getStringExtra(EXTRA_TO_WHERE);
            String param = getIntent().getStringExtra(EXTRA_INTENT_PARAMETER);
            if (target != null && param != null) {
                if (target.equals(TARGET_OTHER_CENTER)) {
                    OtherInfoActivity.start(this, param);
                } else if (target.equals(TARGET_SMALL_VIDEO)) {
                    ShortVideoDetailActivity.startVideoById(this, param, false);
                }
            }
        }
    }

    private void handleError(Throwable throwable) {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(throwable);
        Analytics.INSTANCE.logError("error_net", throwable);
    }

    /**
     * Handles the buttons of the more dialog, which showMoreDialog routes here through
     * setOnClickListener(this).
     */
    @Override public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.more_shortVideo:
                if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                    checkPermissionsThenPublish();
                    dismissMoreDialog();
                } else {
                    // Without a login, the session is cleared instead of starting the recorder.
                    ServiceHolder.INSTANCE.getUserService().clearSession(this);
                }

                break;
            case R.id.more_gallery:
                if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                    if (publishHelper == null) {
                        this.publishHelper = new VideoNavigator(this);
                    }
                    publishHelper.openAlbum();
                    dismissMoreDialog();
                } else {
                    ServiceHolder.INSTANCE.getUserService().clearSession(this);
                }
                break;
            case R.id.more_cancel:
                dismissMoreDialog();
                break;
            case R.id.btn_cancel:
                dismissCustomDialog();
                bz.tsung.android.objectify.a_2 preference = new bz.tsung.android.objectify.a_2(this, "HAS_PRAISE");
                preference.b(true);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the home tab while home is already shown refreshes its content instead of switching.
     */
    @OnClick(R.id.llShortVideo) void onShortVideoNews() {
        mTabLine.setVisibility(View.VISIBLE);
        // A fully transparent tab bar background is used on every tab except the user center.
        mTabFly.setBackgroundColor(Color.parseColor("#00ffffff"));
        Analytics.INSTANCE.newEvent("click_tab")
                .addParam("tab_name", "homepage")
                .send();
        if (homeFragment == null) {
            homeFragment = new ShortVideoNewsFragment();
            switchFragment(homeFragment, true);
        } else {
            if (currentFragment.equals(homeFragment)) {
                homeFragment.refresh();
            } else {
                switchFragment(homeFragment, false);
            }
        }

        mLlShortVideo.setSelected(true);
        mLlMine.setSelected(false);
        mLlTabMessage.setSelected(false);
        mLlFocus.setSelected(false);
    }

    /**
     * The user center needs a login. Without one the login screen opens and the tab bar stays
     * unchanged.
     */
    @OnClick(R.id.llMine) void onMine() {
        if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            openLogin();
            return;
        }

        mTabLine.setVisibility(View.INVISIBLE);
        // The user center tab hides the tab line and gives the bar an opaque dark background.
        mTabFly.setBackgroundColor(Color.parseColor("#151516"));
        // me
        Analytics.INSTANCE.newEvent("click_tab")
                .addParam("tab_name", "me")
                .send();
        // The analytics event is still sent when the user center is already shown, but no switch
        // happens.
        if (currentFragment instanceof UserCenterFragment) {
            return;
        }
        if (meFragment == null) {
            meFragment = new UserCenterFragment();
            switchFragment(meFragment, true);
        } else {
            switchFragment(meFragment, false);
        }

        mLlTabMessage.setSelected(false);
        mLlShortVideo.setSelected(false);
        mLlMine.setSelected(true);
        mLlFocus.setSelected(false);
    }

    @OnClick(R.id.llFocus) void onFocus() {
        mTabLine.setVisibility(View.VISIBLE);
        mTabFly.setBackgroundColor(Color.parseColor("#00ffffff"));
        Analytics.INSTANCE.newEvent("click_tab")
                .addParam("tab_name", "follow")
                .send();
        // Re-tapping the follow tab while it is shown logs the click and does nothing else.
        if (currentFragment instanceof FocusPagerFragment) {
            return;
        }
        if (shortVideoFragment == null) {
            shortVideoFragment = new FocusPagerFragment();
            switchFragment(shortVideoFragment, true);
        } else {
            switchFragment(shortVideoFragment, false);
        }

        mLlTabMessage.setSelected(false);
        mLlShortVideo.setSelected(false);
        mLlMine.setSelected(false);
        mLlFocus.setSelected(true);
    }

    @OnClick(R.id.rlTabMessage) void onMessage() {
        mTabLine.setVisibility(View.VISIBLE);
        mTabFly.setBackgroundColor(Color.parseColor("#00ffffff"));
        Analytics.INSTANCE.newEvent("click_tab")
                .addParam("tab_name", "message")
                .send();
        // Same early return as the other tabs: the fragment is created on first use and only
        // re-attached after that.
        if (currentFragment instanceof MessageCenterFragment) {
            return;
        }
        if (focusFragment == null) {
            focusFragment = new MessageCenterFragment();
            switchFragment(focusFragment, true);
        } else {
            switchFragment(focusFragment, false);
        }

        mLlTabMessage.setSelected(true);
        mLlShortVideo.setSelected(false);
        mLlMine.setSelected(false);
        mLlFocus.setSelected(false);
    }

    @OnClick({R.id.imMore}) void onClickMore() {
         // The click is logged before the login check, so taps by users who are not logged in are
         // counted too.
         Analytics.INSTANCE.newEvent("click_tab").addParam("tab_name", "camera").send();
        if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            openLogin();
            return;
        }
        checkPermissionsThenPublish();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginDialogActivity.class));
    }

    /**
     * The dialog and its listeners are set up only on first use. The window is anchored to the
     * bottom, stretched to full width and laid out right-to-left.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new Dialog(this, R.style.bottomDialog);
            View view = getLayoutInflater().inflate(R.layout.dialog_main_bottom_more, null);
            moreDialog.setContentView(view);
            view.findViewById(R.id.more_cancel).setOnClickListener(this);
            view.findViewById(R.id.more_gallery).setOnClickListener(this);
            view.findViewById(R.id.more_shortVideo).setOnClickListener(this);

            Window window = moreDialog.getWindow();
            if (window != null) {
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        moreDialog.show();
    }

    private void dismissMoreDialog() {
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    @OnClick(R.id.main_closeFull) public void onBack() {
        onBackPressed();
    }

    /**
     * Back is consumed in priority order: first leave the full-screen player, then let the video
     * presenter close its detail page, and only then count toward exiting.
     */
    @Override public void onBackPressed() {
        // 退出全屏
        if (playerContent.isShown()) {
            // Forcing portrait leads to onConfigurationChanged, which calls exitFullScreen and
            // hides the player container.
            resetOrientation();
            return;
        }

        VideoDetailPresenter2 videoPresenter = VideoDetailPresenter2.getInstance();
        if (videoPresenter != null && videoPresenter.hasNextPage()) {
            // A logged-in user gets onCloseDetail; otherwise the presenter's own onBack handles
            // the press.
            if (videoPresenter.isLoggedIn()) {
                videoPresenter.onCloseDetail();
            } else {
                videoPresenter.onBack();
            }
            return;
        }

        // 退出确认
        exitOnDoubleBack();
    }

    /**
     * Close the app on a double back button press
     */
    private void exitOnDoubleBack() {
        // Uses uptime so changes to the wall clock cannot affect the interval. With a press at
        // 5000 ms, a second press at 6500 ms (1500 ms later) finishes the activity; one at 7500 ms
        // shows the toast again and restarts the window.
        long curtime = SystemClock.uptimeMillis();
        if (curtime - lastBackPressTime < backPressInterval) {
            finish();
        } else {
            lastBackPressTime = curtime;
            Toast.makeText(getApplicationContext(), R.string.exit_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the player reports state 6, rotation changes are ignored and the full-screen
        // layout is left as it is.
        if (PlayerManager.getInstance().getState() == 6) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();

            // The same full_screen event is sent either way; only the action parameter tells a
            // requested switch from a physical rotation.
            if (fullScreenRequested) {
                Analytics.INSTANCE.newEvent("full_screen")
                        .addParam("play_origin", HistoryManager.getInstance().getLast())
                        .addParam("action", "click")
                        .send();
                fullScreenRequested = false;
            } else {
                Analytics.INSTANCE.newEvent("full_screen")
                        .addParam("play_origin", HistoryManager.getInstance().getLast())
                        .addParam("action", "rotate")
                        .send();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        }
    }

    /**
     * Hides the overlay and returns the video from the full-screen container. When the presenter
     * has a next page the video stays hidden and the window stays full screen; otherwise the
     * window leaves full screen and the video is shown again.
     */
    private void exitFullScreen() {
        playerContent.setVisibility(View.GONE);
        PlayerManager.getInstance().detachFullscreen();

        // 是否hold状态
        if (VideoDetailPresenter2.getInstance().hasNextPage()) {
            // Hold
            VideoDetailPresenter2.getInstance().onFollowChanged(true);
            PlayerManager.getInstance().setVideoVisible(false);
            DisplayUtils.enterFullscreen(this);
        } else {
            // UnHold
            DisplayUtils.exitFullscreen(this);
            PlayerManager.getInstance().setVideoVisible(true);
        }
    }

    /**
     * Makes the overlay visible and moves the player's video into videoContent. The presenter is
     * told about the change only when it has a next page.
     */
    private void enterFullScreen() {
        if (VideoDetailPresenter2.getInstance().hasNextPage()) {
            VideoDetailPresenter2.getInstance().onFollowChanged(false);
            PlayerManager.getInstance().setVideoVisible(false);
        }
        PlayerManager.getInstance().setVideoVisible(true);
        DisplayUtils.enterFullscreen(this);
        playerContent.setVisibility(View.VISIBLE);
        PlayerManager.getInstance().attachFullscreen(videoContent);
    }

    /**
     * Every known fragment is detached first, then the target is added if new and attached, so
     * exactly one of them stays attached in the content container.
     */
    private void switchFragment(Fragment fragmentTo, boolean isAdd) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        detachFragments(transaction);
        if (isAdd) {
            transaction.add(R.id.content, fragmentTo);
        }
        // This check runs before currentFragment is replaced, so the player is reset when leaving
        // a VideoPagerFragment, not when entering one.
        if (currentFragment instanceof VideoPagerFragment) {
            PlayerManager.getInstance().reset();
        }
        transaction.attach(fragmentTo);
        currentFragment = fragmentTo;
        // commitAllowingStateLoss avoids an exception when a switch happens after the state has
        // been saved, for example from an event arriving in the background.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null fields are skipped, so fragments not yet created are left out of the transaction.
     */
    private void detachFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.detach(homeFragment);
        }
        if (meFragment != null) {
            transaction.detach(meFragment);
        }
        if (focusFragment != null) {
            transaction.detach(focusFragment);
        }
        if (shortVideoFragment != null) {
            transaction.detach(shortVideoFragment);
        }
    }

    /**
     * isEnabled marks a failed upload: a toast is shown and the bar is hidden. Otherwise the count
     * is shown as progress; a count of 40 shows the bar at 40, and 100 sets it and then hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgress(ToggleCounter toggleCounter) {
        if (toggleCounter != null) {
            if (toggleCounter.isEnabled()) {
                ToastUtils.show(getString(R.string.uoload_fail));
                postVideoProgressView.setVisibility(View.GONE);
            } else {
                postVideoProgressView.setVisibility(View.VISIBLE);
                postVideoProgressView.setPro(toggleCounter.getCount());
                if (toggleCounter.getCount() >= progressComplete) {
                    postVideoProgressView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabRefresh(TabRefreshEvent event) {
        // Goes through the tab's click listener, so the home tab is re-selected, or refreshed if
        // it is already showing.
        if(mLlShortVideo != null) {
            mLlShortVideo.performClick();
        }
    }

    /**
     * @param e 处理红点
     */
    @Subscribe public void onEvent(TagEvent e) {
        // If the focus fragment is current and the tag is "fala_focuse", unread focus messages are
        // marked read and the dot is left as it is. In every other case the dot is
        // recomputed.
        if (currentFragment != null
                && currentFragment.equals(focusFragment)
                && e.getTag().equals(MsgCenterManager.SESSION_FOCUS)) {
            if (BadgeManager.getInstance().hasUnreadMessages(MsgCenterManager.SESSION_FOCUS)) {
                BadgeManager.getInstance().markRead(MsgCenterManager.SESSION_FOCUS);
            } else {
                tvDot.setVisibility(BadgeManager.getInstance().hasUnread() ? View.VISIBLE : View.GONE);
            }
        } else {
            tvDot.setVisibility(BadgeManager.getInstance().hasUnread() ? View.VISIBLE : View.GONE);
        }
    }

    /** A sign-in logs in to IM with the new user's account (loginIm leaves a tourist out). */
    @Subscribe public void onEvent(LoginStateBean e) {
        loginIm();
    }

    /**
     * Only applies in landscape: tourists get an invisible close button, which keeps its layout
     * space, and everyone else gets a visible one.
     */
    @Subscribe public void onEvent(FullScreenEvent event) {
        if (event != null && closeFull != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (event.isTourist()) {
                closeFull.setVisibility(View.INVISIBLE);
            } else {
                closeFull.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Event types 1 to 4 set the requested orientation; any other type is ignored.
     */
    @Subscribe public void onEvent(OrientationEvent event) {
        switch (event.getType()) {
            case 1:
                // Type 1 toggles: leave full screen if the player is already there, otherwise
                // force landscape and mark the change as requested.
                if (PlayerManager.getInstance().isFullscreen()) {
                    resetOrientation();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenRequested = true;
                }
                break;

            case 2:
                // follow the sensor only while auto-rotation is enabled
                int isOpen = 1;
                try {
                    isOpen = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                } catch (Settings.SettingNotFoundException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                if (isOpen == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            default: break;
        }
    }

    /**
     * Uses the shared handler so that onDestroy can cancel this callback.
     */
    private void scheduleHideLoading() {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                hideLoadingScreen();
            }
        }, 2000L);
    }

    @Subscribe public void onEvent(LoadingDoneEvent event) {
        hideLoadingScreen();
    }

    /**
     * Removes the loading view from its parent, so later calls, from either the timer or the
     * event, find nothing and return.
     */
    private void hideLoadingScreen() {
        View loadingScreen = findViewById(R.id.loading_screen);
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
            ViewParent viewParent = loadingScreen.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeView(loadingScreen);
            }
        }
    }

    /**
     * Forces portrait, then allows sensor rotation again after a delay while the player is active.
     */
    private void resetOrientation() {
        // Portrait is applied at once; after three seconds sensor rotation is restored, but only
        // if the player is still active at that point.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler.postDelayed(() -> {
            if (PlayerManager.getInstance().isActive()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000L);
    }

    /**
     * The flatMap runs on an IO thread. It yields the country code when RxPermissions reports all
     * three permissions granted, and null otherwise, which the main-thread subscriber skips.
     * Errors go to handleError, which logs them to analytics.
     */
    public void onAddClick() {
        // 获取当前国家
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE)
                .observeOn(Schedulers.io())
                .flatMap(isGranted -> {
                    if (isGranted) {
                        return LocationHelper.getCountryCode(AppContext.getContext());
                    }
                    return Observable.just(null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(country -> {
                    if (country != null) {
                        OneSignal.sendTag("country", country);
                    }
                }, throwable -> handleError(throwable));
    }

    /**
     * 播放时cancel滑动消费事件
     * @param event MotionEvent
     * @return boolean
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // While playing, every touch is consumed here and never reaches child views; it only
        // cancels the next pending action in PlayStateManager.
        if (PlayStateManager.getInstance().isPlaying()) {
            PlayStateManager.getInstance().cancelNext();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * get reason list
     */
    public void loadReportReasons() {
        // The request is tied to this activity's lifecycle and runs on the default schedulers; its
        // errors are turned into ApiException, which onFailure receives.
        VideoRepository.getService()
                .getReportReasons()
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<List<ReportReason>>() {

                    @Override public void onNext(List<ReportReason> reasons) {
                        saveReportReasons(reasons);
                    }

                    @Override public void onFailure(ApiException apiException) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(apiException);
                    }

                    public void saveReportReasons(List<ReportReason> data) {
                        // An empty or null reply leaves the previous cache in place; a non-empty
                        // one is stored as Gson JSON under the key the report dialog uses.
                        if (!CollectionUtils.isEmpty(data)) {
                            // cache data
                            String json = new Gson().toJson(data);
                            PrefUtils.putString(ReportDialog.REPORT_CACHE_KEY, json);
                        }
                    }
                });
    }

    //检查app更新
    private void checkAppVersion() {
        UserCenterClient.getInstance().getVersion(this, new ApiObserver<FalaVersionInfo>() {
            @Override public void onNext(FalaVersionInfo info) {
                handleVersionInfo(info);
            }

            // A failed version check is ignored, and startup carries on without a dialog.
            @Override public void onFailure(ApiException apiException) {

            }

            public void handleVersionInfo(FalaVersionInfo info) {
                if (info != null) {
                    // 强制判断
                    if (info.forceCode > AndroidUtils.getVersionCode(MainActivity.this)) {
                        // When forceCode is above the installed version code, the dialog is built
                        // with false as its last argument and shown on every launch.
                        new UpdateDialog(MainActivity.this, info.versionName,info.description, info.link, false)
                                .show();
                    } else if (info.versionCode > AndroidUtils.getVersionCode(MainActivity.this)) {
                        // An optional update is shown once per version code. For example, with 40
                        // installed and 45 offered, the dialog shows and 45 is stored; later
                        // launches that see 45 again return here.
                        if (info.versionCode == PrefUtils.getIntWithDefault(NEW_VERSION_CODE_KEY, -1)) {
                            return;
                        }
                        new UpdateDialog(MainActivity.this, info.versionName,info.description, info.link, true)
                                .show();
                        PrefUtils.putInt(NEW_VERSION_CODE_KEY, info.versionCode);
                    }
                }
            }
        });
    }
    //加载配置
    private void loadConfigure() {
        // Settings are saved as an object under CONFIGURE_KEY; a null reply leaves the stored
        // value unchanged, and failures are only printed.
        UserCenterClient.getInstance().getSettings(this, new ApiObserver<VideoConfig>() {
            @Override public void onNext(VideoConfig data) {
                saveVideoConfig(data);
            }

            @Override public void onFailure(ApiException apiException) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(apiException);
            }

            public void saveVideoConfig(VideoConfig data) {
                if (data != null) {
                    PrefUtils.putObject(CONFIGURE_KEY, data);
                }
            }
        });
    }
}
