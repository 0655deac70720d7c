/*
 * An OkHttp interceptor that makes requests depend on a sign-in token. Requests the callback marks
 * as sign-in run under a lock; their JSON body is parsed into LoginResultInfo and passed to the
 * callback, whose return value sets tokenValid. Exempt requests run directly, and so do other
 * requests while the token is valid. A 401, or a token already invalid, triggers logout. The
 * request then polls tokenValid once a second, up to 20 times, before it is sent with the current
 * Bearer token. tokenValid is shared between request threads, so it is volatile.
 */
package com.cynefen.news.interceptor;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.news.App;
import com.cynefen.utils.GsonUtils;

import app.recycler.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import model.LoginResultInfo;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class AuthInterceptor implements Interceptor {
    private AuthCallback authCallback;
    // 获取登录是否成功
    private volatile boolean tokenValid;
    /**
     * Held for the whole sign-in call. Other threads only test isLocked and do not block on it.
     */
    private ReentrantLock refreshLock;
    /**
     * Signalled after every sign-in attempt, whether it succeeded or failed.
     */
    private Condition refreshDone;
    /**
     * maxRetries times retryDelayMs bounds the wait for a new token: 20 × 1000 ms is about 20
     * seconds, after which the request is sent anyway.
     */
    private int maxRetries = 20;
    private long retryDelayMs = 1000;

    public AuthInterceptor(AuthCallback authCallback) {
        this.authCallback = authCallback;
        this.refreshLock = new ReentrantLock();
        this.refreshDone = refreshLock.newCondition();
        // Starts valid only when a token is already stored. With none, ordinary requests wait for
        // a sign-in first.
        this.tokenValid = !authCallback.needsLogin();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Fails fast with ConnectException when the device reports no network, before any auth
        // logic runs.
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            throw new ConnectException();
        }
        Response response = null;
        // 判定是否需要登录
        Request originalRequest = chain.request();
        if (authCallback.isAuthRequest(originalRequest)) {
            // Only one login request runs at a time; one that arrives while the lock is held fails
            // with an IOException.
            if (!refreshLock.isLocked()) {
                try {
                    refreshLock.lock();
                    response = chain.proceed(originalRequest);
                    BufferedSource source = response.body().source();
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    Charset charset = Charset.forName("UTF-8");
                    // The body is fully buffered and read from a clone. The bytes stay in the
                    // original buffer, so the caller still receives a readable body.
                    String content= buffer.clone().readString(charset);
                    LoginResultInfo loginResultInfo= GsonUtils.getGson().fromJson(content,LoginResultInfo.class);
                    // The callback's boolean becomes the new token state. A false here leaves
                    // waiting requests polling until they reach their limit.
                    tokenValid = authCallback.saveLoginResult(loginResultInfo);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (response != null) {
                        response.close();
                    }
                    // Any failure is rethrown as an IOException after the response is closed; this
                    // covers a null body, a parse error or a save error. OkHttp reports that
                    // exception to the caller.
                    throw new IOException(e);
                } finally {
                    // Runs whether the sign-in succeeded or not, so the lock is released on every
                    // path.
                    refreshDone.signalAll();
                    refreshLock.unlock();
                }
            } else {
                throw new IOException("Login request already in progress");
            }
        } else if(authCallback.isExempt(originalRequest))
        {
            return chain.proceed(originalRequest);

        }else if (tokenValid) {
            response = chain.proceed(originalRequest);
            if (isUnauthorized(response)) {
                // The token is no longer accepted: requests wait until the new sign-in stores one.
                response.close();
                // tokenValid is cleared before logout, so concurrent requests also take the
                // waiting path.
                tokenValid = false;
                authCallback.logout();
                try {
                    int retryCount = 0;
                    // Polls rather than awaiting refreshDone. The loop ends when another thread's
                    // sign-in sets tokenValid, or after maxRetries sleeps.
                    while (retryCount < maxRetries && !tokenValid) {
                        Thread.sleep(retryDelayMs);
                        retryCount++;
                    }
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return chain.proceed(addAuthHeader(originalRequest));
            }
            return response;
        } else {
            // The same wait-then-send path as after a 401. It is taken when no valid token is
            // known yet.
            authCallback.logout();
            try {
                int retryCount = 0;
                while (retryCount < maxRetries && !tokenValid) {
                    Thread.sleep(retryDelayMs);
                    retryCount++;
                }
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return chain.proceed(addAuthHeader(originalRequest));
        }


        return response;
    }

    /**
     * Replaces any existing Authorization header with Bearer plus the current token. With an empty
     * token the request is rebuilt unchanged.
     */
    private Request addAuthHeader(Request request) {
        Request.Builder builder = request.newBuilder();
        if (!TextUtils.isEmpty(authCallback.getToken())) {
            builder.removeHeader("Authorization");
            builder.addHeader("Authorization","Bearer " + authCallback.getToken());
        }
        return builder.build();
    }

    private boolean isUnauthorized(Response response) {
        // A 401 never counts as successful, so the status code alone decides the result.
        return !response.isSuccessful() && response.code() == 401;
    }

    /**
     * Supplies the app-specific parts: reading the token, deciding which requests sign in or skip
     * auth, saving a login result, and logging out.
     */
    public interface AuthCallback {

        String getToken() ;
        boolean needsLogin();

        boolean isAuthRequest(Request request);
        boolean isExempt(Request request);

        boolean saveLoginResult(LoginResultInfo loginResultInfo);
        void logout();

    }

}
