/*
 * Signs the user in by email and password, by Google or by Facebook, and then builds a full
 * session through three chained network calls. Each path shows a loading dialog and gets a token
 * from signInAccount or signInOpenPlat, which it saves. It then calls fetchSession to obtain a
 * session token, and fetchUserInfo to load the profile. Only when a profile arrives is the user
 * saved, the tourist flag cleared and a LoginStateBean(true) posted, after which RESULT_OK is set
 * and the activity finishes. Every failure or empty result along the chain dismisses the dialog
 * and leaves the user on this screen.
 */
package com.veldatia.fala.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.news.BaseActivity;
import app.media.ServiceHolder;
import app.recycler.ToastUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.login.SocialLogin;
import com.cynefen.common.login.UserInfo;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.veldatia.fala.R;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.model.SessionResult;

import model.FalaUserInfo;
import model.LoginResultInfo;
import model.LoginStateBean;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class FalaLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView facebookIcon;
    private ImageView googleIcon;
    private SurfaceHolder surfaceHolder;
    /**
     * Holds only the most recent dialog; each showLoadingDialog call replaces the reference.
     */
    private MaterialDialog loadingDialog;
    private ImageView backIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView forgetPwdText;
    private LinearLayout protocolLayout;
    /**
     * Created in initView before any click can use it; its callback receives the platform result
     * that starts the server sign-in.
     */
    private SocialLogin socialLoginManager;
    /**
     * Only the social sign-in call is kept here, so onDestroy can cancel it; the email, session
     * and profile calls are not held.
     */
    private Subscription subscription;

    /**
     * account and password mirror the two input fields and are updated after every edit; both
     * start null, which updateLoginButton treats as empty.
     */
    private String account;
    private String password;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_fala_login;
    }

    @Override
    protected void initView() {
        socialLoginManager = new SocialLogin();
        facebookIcon = (ImageView) findViewById(R.id.icon_login_facebook);
        googleIcon = (ImageView) findViewById(R.id.icon_login_google);
        backIcon = (ImageView) findViewById(R.id.icon_back);
        accountInput = (EditText) findViewById(R.id.account_input);
        passwordInput = (EditText) findViewById(R.id.pwd_edt);
        loginButton = (TextView) findViewById(R.id.login_tv);
        forgetPwdText = (TextView) findViewById(R.id.forget_pwd_tv);
        protocolLayout = (LinearLayout) findViewById(R.id.protocol_ly);
        // setOnClickListener makes a view clickable, so updateLoginButton must run after
        // setClickListeners to leave the button disabled while the fields are empty.
        setClickListeners();
        setListeners();
        updateLoginButton();
    }



    private void setClickListeners() {
        facebookIcon.setOnClickListener(this);
        googleIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
    }

    private void setListeners() {
        socialLoginManager.setCallback(new SocialLogin.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The platform has returned a user, but the dialog stays up; it is dismissed
                // further down the chain.
                subscription = loginWithSocial(userInfo);
            }

            @Override
            public void onError(String message) {
                dismissLoadingDialog();
                ToastUtils.show(R.string.login_fail);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account = s.toString();
                updateLoginButton();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                updateLoginButton();
            }
        });
    }

    private void updateLoginButton() {
        // The button is enabled only when both fields are non-empty. For example, a typed account
        // with an empty password leaves it unselected and unclickable.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
            loginButton.setSelected(false);
            loginButton.setClickable(false);
        }else {
            loginButton.setSelected(true);
            loginButton.setClickable(true);
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(com.cynefen.common.R.string.loading)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();
    }

    private void dismissLoadingDialog() {
        // Skips dismissal when no dialog has been shown yet or the activity is already finishing.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    private void loginWithGoogle() {
        // The analytics event is sent before the null check, so it is recorded even if no login
        // starts.
        trackSignUp("Google");
        if (socialLoginManager != null) {
            showLoadingDialog();
            // The dialog stays up until onError, onCancel or the end of the server chain closes
            // it.
            socialLoginManager.loginWithGoogle(this,null);
        }
    }

    private void loginWithFacebook() {
        trackSignUp("Facebook");
        if (socialLoginManager != null) {
            showLoadingDialog();
            socialLoginManager.loginWithFacebook(this,null);
        }
    }

    /**
     * The password parameter shadows the field; the click handler passes the field values in.
     */
    private void loginWithEmail(String email, String password) {
        trackSignUp("Email");
        showLoadingDialog();
        UserCenterClient.getInstance().signInAccount(FalaLoginActivity.this, new ApiObserver() {
            @Override
            public void onNext(Object data) {
                LoginResultInfo info = (LoginResultInfo) data;
                onLoginResult(info);
            }

            @Override
            public void onFailure(ApiException exception) {
                dismissLoadingDialog();
                ToastUtils.show(exception.getMessage());
                exception.printStackTrace();
            }

            // A null result ends the chain without a message, only dismissing the dialog.
            public void onLoginResult(LoginResultInfo info) {
                if (info != null) {
                    Analytics.INSTANCE.setUserProperty("login_type", "email");
                    // This sign-in token is saved before the session call and is later overwritten
                    // by the session token.
                    ServiceHolder.INSTANCE.getUserService().saveToken(info.getToken());
                    fetchSession();
                } else {
                    dismissLoadingDialog();
                }
            }
        }, email, password);
    }

    /**
     * The returned Subscription is stored by the caller so that onDestroy can unsubscribe it.
     */
    private Subscription loginWithSocial(final UserInfo userInfo) {
        return UserCenterClient.getInstance().signInOpenPlat(new ApiObserver() {
            @Override
            public void onNext(Object data) {
                LoginResultInfo info = (LoginResultInfo) data;
                onLoginResult(info);
            }

            @Override
            public void onFailure(ApiException exception) {
                dismissLoadingDialog();
                ToastUtils.show(exception.getMessage());
                exception.printStackTrace();
            }

            public void onLoginResult(LoginResultInfo info) {
                if (info != null) {
                    // An openPlatformId of 1 is treated as Google, and only that case drops the
                    // Google connection; any other value is recorded as "facebook".
                    if (userInfo.openPlatformId == 1) {
                        socialLoginManager.disconnectGoogle();
                    }
                    String loginType = userInfo.openPlatformId == 1 ? "google" : "facebook";
                    Analytics.INSTANCE.setUserProperty("login_type", loginType);
                    ServiceHolder.INSTANCE.getUserService().saveToken(info.getToken());
                    fetchSession();
                } else {
                    dismissLoadingDialog();
                }
            }
        }, userInfo);
    }

    /**
     * token is the session token; it is saved once more here, after the profile loads.
     */
    private void fetchUserInfo(final String token) {
        UserCenterClient.getInstance().getUser(new ApiObserver() {

            @Override
            public void onNext(Object data) {
                FalaUserInfo userInfo = (FalaUserInfo) data;
                onUserInfo(userInfo);
            }

            @Override
            public void onFailure(ApiException exception) {
                dismissLoadingDialog();
                ToastUtils.show(exception.getMessage());
            }

            public void onUserInfo(FalaUserInfo userInfo) {
                // The dialog closes first in every outcome; with a null profile nothing is saved
                // and the screen stays open.
                dismissLoadingDialog();
                if (userInfo != null) {
                    final String userId = userInfo.getUserId();
                    //统计组
                    String group = String.valueOf(TextUtils.isEmpty(userId) ? "0" : userId.charAt(userId.length() - 1));
                    Analytics.INSTANCE.setUserProperty("group", group);
                    ServiceHolder.INSTANCE.getUserService().saveUserInfo(userInfo);
                    // Clears the guest flag before other screens are notified of the login.
                    PrefUtils.putBoolean("fala_is_tourist_key", false);
                    ServiceHolder.INSTANCE.getUserService().saveToken(token);
                    // Subscribers are notified only after the profile and token are stored, so
                    // they can read them straight away.
                    EventBus.getDefault().post(new LoginStateBean(true));
                    // A caller that started this screen for a result gets RESULT_OK only on this
                    // full success path.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void fetchSession() {
        UserCenterClient.getInstance().startSession(new ApiObserver() {
            @Override
            public void onNext(Object data) {
                SessionResult result = (SessionResult) data;
                onSessionResult(result);
            }

            @Override
            public void onFailure(ApiException exception) {
                dismissLoadingDialog();
                ToastHelper.showShortToast(FalaLoginActivity.this, exception.getMessage());
                exception.printStackTrace();
            }

            public void onSessionResult(SessionResult sessionResult) {
                // A null result or an empty token counts as failure and stops the chain without a
                // message.
                if (sessionResult != null && !TextUtils.isEmpty(sessionResult.getToken())) {
                    // The session token overwrites the sign-in token saved earlier.
                    ServiceHolder.INSTANCE.getUserService().saveToken(sessionResult.getToken());
                    fetchUserInfo(sessionResult.getToken());
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.icon_login_facebook) {
            loginWithFacebook();

        } else if (i == R.id.icon_login_google) {
            loginWithGoogle();
        } else if (i == R.id.icon_back) {
            finish();
        } else if (i == R.id.login_tv){
            // Uses the mirrored fields; the button is clickable only when both are non-empty.
            loginWithEmail(account,password);
        } else if (i == R.id.forget_pwd_tv){
            startActivity(new Intent(FalaLoginActivity.this, ForgetPwdActivity.class));
        } else if (i == R.id.protocol_ly){
            startActivity(new Intent(FalaLoginActivity.this, UserProtocolActivity.class));
        }
    }

    private void trackSignUp(String method) {
        // Sends a "login" event carrying the chosen method, such as "Email"; it fires when the
        // attempt starts, not when it succeeds.
        Analytics.INSTANCE.newEvent("login")
                .addParam("sign_up_method", method)
                .send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (socialLoginManager != null) {
            // Every activity result, whatever its request code, is handed to the social login
            // manager.
            socialLoginManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(null);
            surfaceHolder = null;
        }
        // Cancels a social sign-in still in flight, so its observer is no longer called after
        // destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
