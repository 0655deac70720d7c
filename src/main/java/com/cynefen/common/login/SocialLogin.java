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

import java.util.Arrays;
import java.util.List;

/**
 * Sign-in with a provider's account. Facebook goes through the Facebook SDK; Google sign-in needs
 * Google Play services, which this build does not carry, so it reports an error.
 */
public class SocialLogin {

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
        callback.onError("Google sign-in is not available");
    }

    public void disconnectGoogle() {
    }

    public void loginWithFacebook(Activity activity, List<String> permissions) {
        try {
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
                    if (profile != null) {
                        info.nickname = profile.getName();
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
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    permissions != null ? permissions : Arrays.asList("public_profile", "email"));
        } catch (RuntimeException e) {
            // The SDK is not set up (no Facebook app id).
            callback.onError(e.getMessage());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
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
