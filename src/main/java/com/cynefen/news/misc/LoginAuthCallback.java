/*
 * Connects AuthInterceptor to the app's user service and preferences. A request counts as sign-in
 * when its URL contains the anonymous sign-in URL, and no request is exempt. A login is needed
 * when no token is stored under the user token key. Saving a result stores the token, sets the
 * tourist flag, and posts a LoginStateBean built with false.
 */
package com.cynefen.news.misc;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.news.interceptor.AuthInterceptor;
import com.veldatia.fala.api.AuthApi;

import app.media.ServiceHolder;

import model.LoginResultInfo;
import model.LoginStateBean;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class LoginAuthCallback implements AuthInterceptor.AuthCallback {
    @Override
    public boolean isAuthRequest(Request request) {
        String url = request.url().toString();
        // A substring match, so a URL with a query string or a longer path after the sign-in URL
        // still counts.
        if(url.contains(AuthApi.signInAnonymousUrl))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean needsLogin() {
        String token= PrefUtils.getStringWithDefault("fala_user_token_key", "");
        return TextUtils.isEmpty(token);
    }

    @Override
    public boolean isExempt(Request request) {
        return false;
    }

    @Override
    public void logout() {
        ServiceHolder.INSTANCE.getUserService().logout();
    }

    @Override
    public boolean saveLoginResult(LoginResultInfo loginResultInfo) {
        try {
            ServiceHolder.INSTANCE.getUserService().saveToken(loginResultInfo.getToken());
            PrefUtils.putBoolean("fala_is_tourist_key",true);
            EventBus.getDefault().post(new LoginStateBean(false));
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    @Override
    public String getToken() {
        return  ServiceHolder.INSTANCE.getUserService().getToken();
    }
}
