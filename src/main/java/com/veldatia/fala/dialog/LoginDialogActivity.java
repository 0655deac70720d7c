/*
 * Activity styled as a login dialog that signs the user in through Facebook or Google and then
 * through the app's user center. A provider success hands its UserInfo to requestLogin, whose
 * token is saved before fetchSession asks for a session. A non-empty session token is saved and
 * passed to loadUserInfo, which stores the profile, clears the tourist flag and posts a logged-in
 * event. The loading dialog opened before the provider login is dismissed on every failure or
 * empty result along this chain, and activity results are forwarded to authHelper.
 */
package com.veldatia.fala.dialog;

import app.news.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.login.SocialLogin;
import com.cynefen.common.login.UserInfo;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.veldatia.fala.R;
import com.veldatia.fala.activity.UserProtocolActivity;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.model.SessionResult;

import model.FalaUserInfo;
import model.LoginResultInfo;
import model.LoginStateBean;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

import app.media.ServiceHolder;

import app.recycler.ToastUtils;

public class LoginDialogActivity extends BaseActivity {
    private ImageView facebookIcon;
    private ImageView googleIcon;
    private ImageView closeIcon;
    private TextView protocolText;
    private LinearLayout loginBackground;

    private SocialLogin authHelper;
    /**
     * Holds the most recently shown progress dialog so the failure paths and onDestroy can dismiss
     * it.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected int getLayoutResID() {
        return R.layout.dailog_login;
    }

    @Override
    protected void initView() {
        facebookIcon = findViewById(R.id.icon_login_facebook);
        googleIcon = findViewById(R.id.icon_login_google);
        closeIcon = findViewById(R.id.close_ico);
        protocolText = findViewById(R.id.protocol_tv);
        loginBackground = findViewById(R.id.login_bg);
        // Listeners are attached only after the views are bound, because onAddClick dereferences
        // the view fields it uses.
        onAddClick();
    }

    protected void onAddClick() {
        authHelper = new SocialLogin();
        authHelper.setCallback(new SocialLogin.LoginCallback() {
            @Override
            public void onSuccess(UserInfo result) {
                requestLogin(result);
            }

            // A provider error shows a toast and closes the loader but leaves the activity open,
            // with both login icons still active.
            @Override
            public void onError(String error) {
                ToastUtils.show(R.string.login_fail);
                dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginDialogActivity.this, UserProtocolActivity.class));
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackLoginEvent("Facebook");
                startFacebookLogin();
            }
        });

        googleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackLoginEvent("Google");
                startGoogleLogin();
            }
        });
    }

    public void showLoadingDialog() {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it with back;
        // only dismissLoadingDialog or onDestroy closes it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .content(com.cynefen.common.R.string.loading)
                .cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
        loadingDialog = builder.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * google登录
     */
    private void startGoogleLogin() {
        // The loader is shown before handing off to the provider, so it stays up through the whole
        // chain until a callback or a server step dismisses it.
        if (null != authHelper) {
            showLoadingDialog();
            authHelper.loginWithGoogle(this, null);
        }
    }

    /**
     * facebook登录
     */
    private void startFacebookLogin() {
        if (null != authHelper) {
            showLoadingDialog();
            authHelper.loginWithFacebook(this, null);
        }
    }

    /**
     * Exchanges the provider result for a login token. The returned Subscription lets a caller
     * cancel the request, but onSuccess ignores it.
     */
    public Subscription requestLogin(final UserInfo info) {
        return UserCenterClient.getInstance().signInOpenPlat(new ApiObserver<LoginResultInfo>() {
            @Override
            public void onNext(LoginResultInfo data) {
                onLoginResult(data);
            }

            @Override
            public void onFailure(ApiException e) {
                dismissLoadingDialog();
                ToastUtils.show(e.getMessage());
            }

            // A non-null result saves its token and calls authHelper.logout() before requesting a
            // session. A null result only closes the loader and leaves the activity open.
            public void onLoginResult(LoginResultInfo data) {
                if (data != null) {
                    ServiceHolder.INSTANCE.getUserService().saveToken(data.getToken());
                    authHelper.logout();
                    fetchSession();
                } else {
                    dismissLoadingDialog();
                }
            }
        }, info);
    }

    private void loadUserInfo(final String token) {
        UserCenterClient.getInstance().getUser(new ApiObserver<FalaUserInfo>() {
            @Override
            public void onNext(FalaUserInfo data) {
                onUserInfoLoaded(data);
            }

            @Override
            public void onFailure(ApiException e) {
                dismissLoadingDialog();
                ToastUtils.show(e.getMessage());
            }

            // Runs last in the chain: it closes the loader first and then finishes the activity
            // whether or not data is null. A null profile therefore ends the flow with only the
            // tokens already stored.
            public void onUserInfoLoaded(FalaUserInfo data) {
                dismissLoadingDialog();
                if (data != null) {
                    String id = data.getUserId();
                    // the group is the last character of the user id
                    id = TextUtils.isEmpty(id) ? "0" : String.valueOf(id.charAt(id.length() - 1));
                    Analytics.INSTANCE.setUserProperty("group", id);
                    ServiceHolder.INSTANCE.getUserService().saveUserInfo(data);
                    // The tourist flag is cleared and the token saved again before LoginStateBean
                    // is posted, so subscribers reacting to the event see the stored user, flag
                    // and token.
                    PrefUtils.putBoolean("fala_is_tourist_key", false);
                    ServiceHolder.INSTANCE.getUserService().saveToken(token);
                    EventBus.getDefault().post(new LoginStateBean(true));
                }
                finish();
            }
        });
    }

    private void fetchSession() {
        UserCenterClient.getInstance().startSession(new ApiObserver<SessionResult>() {
            @Override
            public void onNext(SessionResult data) {
                onSessionResult(data);
            }

            // Only the stack trace is printed here; unlike the other failure paths, no toast is
            // shown.
            @Override
            public void onFailure(ApiException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                dismissLoadingDialog();
            }

            // A missing result or an empty token stops the chain and closes the loader without
            // finishing the activity. Only a non-empty token continues to loadUserInfo, and the
            // early return keeps the loader open for that step.
            public void onSessionResult(SessionResult data) {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getToken())) {
                        ServiceHolder.INSTANCE.getUserService().saveToken(data.getToken());
                        loadUserInfo(data.getToken());
                        return;
                    }
                }
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != authHelper)
            authHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    private void trackLoginEvent(String type) {
        // Logged on the tap, before the provider login starts, with the provider name as the
        // sign-up method parameter.
        Analytics.INSTANCE.newEvent("login")
                .addParam(FirebaseAnalytics.Param.SIGN_UP_METHOD, type)
                .send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after dismissing makes a later dismissLoadingDialog call from a
        // pending network callback a no-op.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
