/*
 * Signs the user in with Google or Facebook and reports the outcome to one LoginCallback. On
 * success it passes a UserInfo with the provider code, the provider's user id, a token, the name
 * and the picture URL. setCallback must come before either login starts, because every outcome is
 * reported through that callback. The Google sign-in screen returns its answer through the host
 * Activity's onActivityResult, which the host must forward here. That method also passes every
 * other request code to the Facebook callback manager once a Facebook login has begun.
 */
package com.cynefen.common.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.util.Arrays;
import java.util.List;

/**
 * Sign-in with a provider's account. Google goes through Google Sign-In: its screen picks one of the
 * device's Google accounts, whose result comes back through onActivityResult. Facebook goes through
 * the Facebook SDK.
 */
public class SocialLogin {
    /**
     * The request code that marks the Google sign-in result in onActivityResult; the host's own
     * request codes must not use this value.
     */
    private static final int RC_GOOGLE = 9001;

    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onError(String message);

        void onCancel();
    }

    private LoginCallback callback;
    private CallbackManager callbackManager;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void loginWithGoogle(Activity activity, List<String> permissions) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        // The options ask for the default profile and the email; the result comes back with
        // RC_GOOGLE.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_GOOGLE);
    }

    public void disconnectGoogle() {
    }

    public void loginWithFacebook(Activity activity, List<String> permissions) {
        try {
            // Each Facebook login creates a fresh callback manager, and onActivityResult forwards
            // non-Google results to the newest one.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    AccessToken token = result.getAccessToken();
                    UserInfo info = new UserInfo();
                    info.openPlatformId = UserInfo.FACEBOOK;
                    info.openId = token.getUserId();
                    info.accessToken = token.getToken();
                    Profile profile = Profile.getCurrentProfile();
                    // Without a current profile, the name and the picture stay null.
                    if (profile != null) {
                        info.nickname = profile.getName();
                        // The URL of a 200 by 200 pixel picture, stored as text.
                        info.avatar = String.valueOf(profile.getProfilePictureUri(200, 200));
                    }
                    callback.onSuccess(info);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onError(error.getMessage());
                }
            });
            // When no list is given, this asks for the public profile and the email.
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    permissions != null ? permissions : Arrays.asList("public_profile", "email"));
        } catch (RuntimeException e) {
            // The SDK is not set up (no Facebook app id).
            callback.onError(e.getMessage());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE) {
            try {
                // getResult throws ApiException when sign-in failed or the user backed out, and
                // both cases are reported as a cancel.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                UserInfo info = new UserInfo();
                info.openPlatformId = UserInfo.GOOGLE;
                info.openId = account.getId();
                info.accessToken = account.getIdToken();
                info.nickname = account.getDisplayName();
                // getPhotoUrl is null for an account without a picture, and the avatar then stays
                // null.
                info.avatar = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                callback.onSuccess(info);
            } catch (ApiException e) {
                callback.onCancel();
            }
        } else if (callbackManager != null) {
            // Facebook's results go to its callback manager, which calls the FacebookCallback
            // registered at login.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (RuntimeException ignored) {
            // The SDK was never set up: nobody is signed in.
        }
    }
}
