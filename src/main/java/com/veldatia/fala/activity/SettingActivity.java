/*
 * Settings screen with a push toggle, version display and remote version check, image cache size
 * and clearing, rating, agreement and about pages, and a logout or login entry. The push toggle is
 * stored in preferences and passed to OneSignal. Logout runs a chain: confirm dialog, loading
 * dialog, server sign-out, anonymous sign-in, session start, then finish, and each failure step
 * closes the dialogs. Cache size is read and the cache is cleared on an IO thread with results
 * handled on the main thread. Every dialog is created lazily and set to null when closed.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.login.SocialLogin;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.ViewUtils;
import com.cynefen.utils.image.ImageLoader;
import com.onesignal.OneSignal;
import com.veldatia.fala.R;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.CheckVersionDialog;
import com.veldatia.fala.dialog.ClearCacheDialog;
import com.veldatia.fala.dialog.EvaluateDialog;
import com.veldatia.fala.dialog.ExitDialog;
import com.veldatia.fala.model.FalaVersionInfo;
import com.veldatia.fala.model.SessionResult;

import app.media.ServiceHolder;
import app.recycler.ToastUtils;

import java.io.File;

import model.LoginResultInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Preference key of the push toggle; when it has never been written it reads as true.
     */
    private final String pushSwitchKey = "push_switch_key";
    private TextView versionText;
    private TextView cacheText;
    /**
     * Holds only the latest cache-size load; the clear-cache stream is not stored here.
     */
    private Subscription subscription;
    /**
     * Written by loadCacheSize on an IO thread and read by the click handler to skip clearing when
     * it is zero.
     */
    private long cacheSize;
    private TextView logoutText;
    private ImageView backIcon;
    private RelativeLayout evaluateLayout;
    private Switch pushSwitch;
    private RelativeLayout agreementLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout versionLayout;
    private RelativeLayout aboutLayout;
    private ExitDialog exitDialog;
    private CheckVersionDialog checkVersionDialog;
    private ClearCacheDialog clearCacheDialog;
    private MaterialDialog loadingDialog;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        backIcon = findViewById(R.id.back_ico);
        pushSwitch = findViewById(R.id.push_switch_btn);
        evaluateLayout = findViewById(R.id.evaluate_rly);
        versionText = findViewById(R.id.version_tv);
        agreementLayout = findViewById(R.id.agreement_rly);
        logoutText = findViewById(R.id.logout_tv);
        clearCacheLayout = findViewById(R.id.clear_cache_rly);
        cacheText = findViewById(R.id.cache_tv);
        versionLayout = findViewById(R.id.version_rly);
        aboutLayout = findViewById(R.id.about_rly);
        initSettings();
        bindListeners();
    }

    private void initSettings() {
        // Runs before bindListeners, so setting the saved state here does not fire the change
        // listener and rewrite the preference or call OneSignal.
        pushSwitch.setChecked(PrefUtils.getBooleanWithDefault(pushSwitchKey, true));
        versionText.setText(AndroidUtils.getVersionName(this));
        loadCacheSize(); //加载缓存大小
        updateLogoutText();
    }

    private void bindListeners() {
        backIcon.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // Each user toggle writes the preference and calls OneSignal.setSubscription with the new
        // value.
        pushSwitch.setOnCheckedChangeListener((compoundButton, isCheck) ->{
            PrefUtils.putBoolean(pushSwitchKey, isCheck);
            OneSignal.setSubscription(isCheck);
            // An analytics event is sent only when push is turned off.
            if(!isCheck)Analytics.INSTANCE.newEvent("close_push").send();
        });
    }

    //私有方法
    private void logout() {
        // Reached from the logout row when its label reads as the login text, not the logout text.
        ServiceHolder.INSTANCE.getUserService().clearSession(this);
    }

    private void showEvaluateDialog() {
        EvaluateDialog.show(this);
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // Not cancelable, and stored in loadingDialog so any step of the logout chain can close it
        // through dismissLoading.
        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(com.cynefen.common.R.string.loading)
                .cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                })
                .show();
    }

    /**
     * 中断loading
     */
    private void dismissLoading() {
        // Skips the dismiss when the activity is finishing, and does nothing before showLoading
        // has run.
        if (loadingDialog != null && !isFinishing()) loadingDialog.dismiss();
    }

    /**
     * 显示退出弹窗
     */
    private void showLogoutDialog() {
        // Built lazily; onOk does not close it, so it stays up until the logout chain ends or
        // fails.
        if (exitDialog == null) {
            exitDialog = new ExitDialog(this);
            exitDialog.setActionListener(new BaseDialog.ActionListener() {

                @Override
                public void onCancle() {
                    if (exitDialog != null) {
                        exitDialog.cancel();
                        exitDialog = null;
                    }
                }

                @Override
                public void onOk(String str) {
                    // Loading is shown before the network chain starts, and the chain's end or
                    // failure closes it.
                    showLoading();
                    signOut();
                }
            });
        }
        if (exitDialog != null && !isFinishing()) exitDialog.show();
    }

    private void signOut() {
        // On failure the chain stops, the dialogs close and the server message is shown, and the
        // screen stays open.
        UserCenterClient.getInstance().signOut(this, new ApiObserver<Void>() {
            @Override
            public void onFailure(ApiException error) {
                dismissLoading();
                if (exitDialog != null) {
                    exitDialog.cancel();
                    exitDialog = null;
                }
                ToastUtils.show(error.getMessage());
            }

            @Override
            public void onNext(Void session) {
                // After a server sign-out: mark as tourist, post LoginStateBean(false), which this
                // activity also receives to relabel the row, log out the social login, refresh the
                // tabs, then sign in anonymously.
                PrefUtils.putBoolean("fala_is_tourist_key", true);
                EventBus.getDefault().post(new model.LoginStateBean(false));
                new SocialLogin().logout();
                EventBus.getDefault().post(new events.TabRefreshEvent());
                signInAnonymous();
            }
        });

    }

    public void signInAnonymous() {
        // The token is saved before startSession runs; a null result or an empty token ends the
        // chain with the screen still open.
        UserCenterClient.getInstance().signInAnonymous(new ApiObserver<LoginResultInfo>() {
            @Override
            public void onFailure(ApiException error) {
                dismissLoading();
                if (exitDialog != null) {
                    exitDialog.cancel();
                    exitDialog = null;
                }
            }

            @Override
            public void onNext(LoginResultInfo session) {
                if (session != null && !TextUtils.isEmpty(session.getToken())) {
                    ServiceHolder.INSTANCE.getUserService().saveToken(session.getToken());
                    startSession();
                } else {
                    dismissLoading();
                    if (exitDialog != null) {
                        exitDialog.cancel();
                        exitDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Delivered on the main thread because the handler changes a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStateChanged(model.LoginStateBean e) {
        updateLogoutText();
    }

    /**
     * isLoggedIn picks both the label and its colour, and onClick later reads the label text to
     * choose between the logout dialog and logout().
     */
    private void updateLogoutText() {
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            logoutText.setText(getString(R.string.usercenter_logout_str));
            logoutText.setTextColor(Color.parseColor("#ff3385"));
        } else {
            logoutText.setText(getString(R.string.to_login_str));
            logoutText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void startSession() {
        // On success it closes the dialogs, saves the session token only when it is non-empty, and
        // finishes even if the session is null; on failure the screen stays open.
        UserCenterClient.getInstance().startSession(new ApiObserver<SessionResult>() {
            @Override
            public void onFailure(ApiException error) {
                dismissLoading();
                if (exitDialog != null) {
                    exitDialog.cancel();
                    exitDialog = null;
                }
                ThrowableExtension.printStackTrace(error);
            }

            @Override
            public void onNext(SessionResult session) {
                dismissLoading();
                if (exitDialog != null) {
                    exitDialog.cancel();
                    exitDialog = null;
                }
                if (session != null) {
                    if (!TextUtils.isEmpty(session.getToken())) ServiceHolder.INSTANCE.getUserService().saveToken(session.getToken());
                }
                finish();
            }
        });
    }

    //供dialog调用
    public void openMarket() {
        // Opens the store page for this package; when no app handles the market scheme, the
        // ActivityNotFoundException is only logged.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadCacheSize() {
        // subscribeOn runs the folder scan on the IO scheduler, and observeOn sends the formatted
        // text to the main thread for setText.
        subscription = rx.Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File cacheDir = ImageLoader.getCacheFile(SettingActivity.this);
                // The raw byte count is also kept in cacheSize, and the text shows a short
                // formatted size with a unit.
                cacheSize = ViewUtils.getFolderSize(cacheDir);
                subscriber.onNext(Formatter.formatShortFileSize(SettingActivity.this, cacheSize));
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String size) {
                        cacheText.setText(size);
                    }
                }, ThrowableExtension::printStackTrace);
    }

    private void clearCache() {
        // A local, non-cancelable dialog that stays up until the clear stream errors or completes.
        MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .title(R.string.loading)
                .cancelable(false)
                .show();
        rx.Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                ImageLoader.clearDiskCache(SettingActivity.this);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                    progressDialog.dismiss();
                }, () -> {
                    progressDialog.dismiss();
                    loadCacheSize();
                });
    }

    private void showClearCacheDialog() {
        // Built lazily; both actions cancel it and set it to null, and OK then starts clearCache.
        if (clearCacheDialog == null) {
            clearCacheDialog = new ClearCacheDialog(this);
            clearCacheDialog.setActionListener(new BaseDialog.ActionListener() {

                @Override
                public void onCancle() {
                    if (clearCacheDialog != null) {
                        clearCacheDialog.cancel();
                        clearCacheDialog = null;
                    }
                }

                @Override
                public void onOk(String str) {
                    if (clearCacheDialog != null) {
                        clearCacheDialog.cancel();
                        clearCacheDialog = null;
                    }
                    clearCache();
                }
            });
        }
        if (!isFinishing()) clearCacheDialog.show();
    }

    private void showCheckVersionDialog(String version) {
        // The version text is passed only at construction, and the dialog is set to null on close,
        // so each new check builds one with the current version.
        if (checkVersionDialog == null) {
            checkVersionDialog = new CheckVersionDialog(this, version);
            checkVersionDialog.setActionListener(new BaseDialog.ActionListener() {

                @Override
                public void onCancle() {
                    if (checkVersionDialog != null) {
                        checkVersionDialog.cancel();
                        checkVersionDialog = null;
                    }
                }

                @Override
                public void onOk(String str) {
                    if (checkVersionDialog != null) {
                        checkVersionDialog.cancel();
                        checkVersionDialog = null;
                    }
                    openMarket();
                }
            });
        }
        if (!isFinishing()) checkVersionDialog.show();
    }

    private void checkVersion() {
        UserCenterClient.getInstance().getVersion(this, new ApiObserver<FalaVersionInfo>() {
            @Override
            public void onFailure(ApiException error) {
                ToastUtils.show(error.getMessage());
            }

            @Override
            public void onNext(FalaVersionInfo versionInfo) {
                if (versionInfo != null) {
                    // Only a strictly higher remote versionCode opens the update dialog; an equal
                    // or lower one shows the had_new_version_str toast, and a null result does
                    // nothing.
                    if (versionInfo.versionCode > AndroidUtils.getVersionCode(SettingActivity.this)) {
                        showCheckVersionDialog(versionInfo.versionName);
                    } else {
                        ToastUtils.showRes(R.string.had_new_version_str);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_ico) {
            finish();
        } else if (view.getId() == R.id.evaluate_rly) {
            showEvaluateDialog();
        } else if (view.getId() == R.id.agreement_rly) {
            startActivity(new Intent(this, UserProtocolActivity.class));
        } else if (view.getId() == R.id.logout_tv) {
            // The label text decides the branch: the logout label opens the confirm dialog, and
            // any other label calls logout().
            if (getString(R.string.usercenter_logout_str).equals(logoutText.getText().toString())) showLogoutDialog();
            else logout();
        } else if (view.getId() == R.id.clear_cache_rly) {
            // A zero size, which includes the time before the first size load finishes, skips the
            // dialog.
            if (cacheSize == 0) return;
            showClearCacheDialog();
        } else if (view.getId() == R.id.version_rly) {
            checkVersion();
        } else if (view.getId() == R.id.about_rly) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the cache-size load so its callback does not set text after destruction.
        if (subscription != null) subscription.unsubscribe();
    }

    @Override
    protected boolean isOnEventBus() {
        // Returning true registers the activity on the event bus so onLoginStateChanged is
        // delivered.
        return true;
    }

}
