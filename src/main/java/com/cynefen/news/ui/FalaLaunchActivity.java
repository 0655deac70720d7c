/*
 * Launch screen that decides where the app opens, then finishes itself. initView starts a
 * background preload of the country list and then calls routeLaunch. If MainActivity is already
 * the base of the current task, routeLaunch serves a VIEW deep link in place (home, another user's
 * page, or a short video) or simply closes. Otherwise routeByLoginState starts a login chain and
 * then handleDeepLink opens MainActivity. The login chain is a tourist sign-in or a user fetch,
 * then onTokenReady, then applyToken (save the token), then fetchSession, whose token replaces the
 * saved one; its results land in preferences and the user service, not on screen.
 */
package com.cynefen.news.ui;

import app.news.BaseActivity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import app.media.HistoryManager;
import app.media.ServiceHolder;
import app.recycler.NetworkUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.common.config.AppConfig;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter2;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.model.CountryInfo;
import com.veldatia.fala.model.SessionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model.FalaUserInfo;
import model.LoginResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FalaLaunchActivity extends BaseActivity {
    /**
     * Query parameter names read from the deep link URI. routeLaunch checks index, then userInfo,
     * then shortvideo, and the first one present decides the route; handleDeepLink checks only
     * userInfo and shortvideo.
     */
    private final String indexKey = "index";
    private final String userInfoKey = "userInfo";
    private final String shortVideoKey = "shortvideo";
    private final String falaKey = "fala";
    private final String falaDeepLinkKey = "faladeeplink";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView() {
        // The country request is fire and forget: routing goes ahead at once and does not wait for
        // its callback.
        fetchCountryList();
        routeLaunch();
    }

    /**
     * 根据登录态，跳转相应页面
     */
    private void routeByLoginState() {
        // When offline, no login or deep link handling is tried; the app just opens MainActivity.
        if (!NetworkUtils.isConnected(getBaseContext())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // An empty stored token means there is no account yet, so an anonymous sign-in is started
        // to obtain one.
        String token = PrefUtils.getStringWithDefault("fala_user_token_key", "");
        if (TextUtils.isEmpty(token)) {
            loginAsTourist();
        } else {
            // The token is stored but the user service is not logged in, so the token is saved and
            // a session started directly; when it is logged in, the profile is refreshed first.
            if (!ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
                applyToken(token);
            } else {
                fetchUserInfo(token);
            }
        }

        // Runs right after the async calls above are started, without waiting for their callbacks,
        // so navigation never depends on login finishing.
        handleDeepLink();
    }

    /**
     * 匿名登录
     */
    private static void loginAsTourist() {
        // Only a result with a non-empty token marks the user as a tourist and continues the
        // chain. A failure is only logged and nothing further happens.
        UserCenterClient.getInstance().signInAnonymous(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                onResult((LoginResultInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ThrowableExtension.printStackTrace(e);
            }

            public void onResult(LoginResultInfo falaLoginInfos) {
                if (falaLoginInfos != null && !TextUtils.isEmpty(falaLoginInfos.getToken())) {
                    PrefUtils.putBoolean("fala_is_tourist_key", true);
                    onTokenReady(falaLoginInfos.getToken());
                }
            }
        });
    }

    /**
     * fetch user info
     */
    private static void fetchUserInfo(String token) {
        // The token is put into AppConfig before getUser so that the request is made with it.
        AppConfig.getInstance().setToken(token);
        UserCenterClient.getInstance().getUser(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                onResult((FalaUserInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                // A failed profile fetch still moves on with the stored token, so the session step
                // runs either way.
                onTokenReady(token);
            }

            public void onResult(FalaUserInfo falaUserInfo) {
                // A null profile leaves the tourist flag and saved user info untouched and does
                // not continue to onTokenReady.
                if (falaUserInfo != null) {
                    PrefUtils.putBoolean("fala_is_tourist_key", false);
                    ServiceHolder.INSTANCE.getUserService().saveUserInfo(falaUserInfo);
                    onTokenReady(token);
                }
            }
        });
    }

    /**
     * apply token
     *
     * @param s token
     */
    private static void applyToken(String s) {
        // Saves the token first, then asks for a session; fetchSession may later overwrite this
        // token with the session token.
        ServiceHolder.INSTANCE.getUserService().saveToken(s);
        fetchSession();
    }

    /**
     * 处理deep  link
     */
    private void handleDeepLink() {
        // Only VIEW intents carry a deep link; any other action, a missing URI, or no matching
        // parameter falls through to a plain MainActivity start below.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                Set<String> names = uri.getQueryParameterNames();
                if (names.contains(userInfoKey)) {
                    String userInfo = uri.getQueryParameter(userInfoKey);
                    if (userInfo != null) {
                        //解码拿到的信息跳转
                        byte[] input = userInfo.getBytes();
                        // The parameter value is Base64 (DEFAULT flags); the decoded bytes become
                        // a String in the platform charset and are passed to MainActivity as is.
                        String result = new String(Base64.decode(input, Base64.DEFAULT));
                        MainActivity.start(this, "TO_OTHER_CENTER", result);
                        finish();
                        return;
                    }
                } else if (names.contains(shortVideoKey)) {
                    String shortvideo = uri.getQueryParameter(shortVideoKey);
                    if (shortvideo != null) {
                        //解码拿到的信息跳转
                        byte[] input = shortvideo.getBytes();
                        String result = new String(Base64.decode(input, Base64.DEFAULT));
                        // The decoded payload must be JSON with both shortVideoId and
                        // shortVideoTraceId; if either is missing, getString throws, the error is
                        // logged, and control falls through to the plain MainActivity start.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String shortVideoId = jsonObject.getString("shortVideoId");
                            String traceId = jsonObject.getString("shortVideoTraceId");
                            MainActivity.start(this, "TO_SMALL_VIDEO", shortVideoId);
                            finish();
                            return;
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 预加载国家列表
     */
    private static void fetchCountryList() {
        UserCenterClient.getInstance().listCountries(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                onResult((List) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ThrowableExtension.printStackTrace(e);
            }

            public void onResult(List<CountryInfo> countryInfoList) {
                // A null or empty result leaves any list stored earlier under this key in place.
                if (countryInfoList != null && countryInfoList.size() > 0) {
                    // The entries are copied into a fresh ArrayList before being stored.
                    List<CountryInfo> list = new ArrayList<>();
                    list.addAll(countryInfoList);
                    PrefUtils.putList("fala_country_list_key", list);
                }
            }
        });
    }

    /**
     * 获取sessionToken
     */
    private static void fetchSession() {
        UserCenterClient.getInstance().startSession(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                onResult((SessionResult) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ThrowableExtension.printStackTrace(e);
            }

            public void onResult(SessionResult sessionResult) {
                // The session token replaces the one applyToken saved, but only when it is
                // non-empty.
                if (sessionResult != null && !TextUtils.isEmpty(sessionResult.getToken()))
                    ServiceHolder.INSTANCE.getUserService().saveToken(sessionResult.getToken());
            }
        });
    }

    /**
     * 根据条件跳转
     */
    private void routeLaunch() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = null;
        if (activityManager != null) {
            // getRunningTasks(1) returns at most the top task; its baseActivity tells whether
            // MainActivity is already running underneath this launch.
            info = activityManager.getRunningTasks(1).get(0);
        }

        ComponentName componentName = new ComponentName(this, MainActivity.class.getName());
        // Warm start: MainActivity already roots the task, so a deep link is opened on top of it
        // instead of going through login again.
        if (info != null && componentName.equals(info.baseActivity)) {//已经打开
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {//页面跳转
                Uri uri = getIntent().getData();
                if (uri != null) {
                    Set<String> names = uri.getQueryParameterNames();
                    // For the home link, any open video detail screen is closed first, then
                    // CLEAR_TOP brings the existing MainActivity forward and removes the
                    // activities above it.
                    if (names.contains(indexKey)) {//首页
                        if (VideoDetailPresenter2.getInstance() != null) {
                            VideoDetailPresenter2.getInstance().onBack();
                        }
                        Intent i = new Intent(this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        return;

                    } else if (names.contains(userInfoKey)) {//用户中心
                        String userInfo = uri.getQueryParameter(userInfoKey);
                        if (userInfo != null) {
                            //解码拿到的信息跳转
                            byte[] input = userInfo.getBytes();
                            // The decoded user payload goes straight to OtherInfoActivity rather
                            // than through MainActivity as on a cold start.
                            String result = new String(Base64.decode(input, Base64.DEFAULT));
                            OtherInfoActivity.start(this, result);
                            finish();
                            return;
                        }
                    } else if (names.contains(shortVideoKey)) {//小视频
                        String shortvideo = uri.getQueryParameter(shortVideoKey);
                        if (shortvideo != null) {
                            //解码拿到的信息跳转
                            byte[] input = shortvideo.getBytes();
                            String result = new String(Base64.decode(input, Base64.DEFAULT));
                            // Same JSON contract as in handleDeepLink: a missing key throws, is
                            // logged, and falls through to the bare finish below. On success the
                            // video is opened by id and "share" is added to the history.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String shortVideoId = jsonObject.getString("shortVideoId");
                                String traceId = jsonObject.getString("shortVideoTraceId");
                                ShortVideoDetailActivity.startVideoById(this, shortVideoId, false);

                                HistoryManager.getInstance().add("share");
                                finish();
                                return;
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            }
            // Reached when a warm start has no deep link or no route matched; closing reveals the
            // MainActivity that is already running.
            finish();
        } else {//冷启动
            // Cold start: MainActivity is not the base of the task, so login state and deep link
            // routing take over.
            routeByLoginState();
        }
    }

    /**
     * when we have token ready
     */
    static void onTokenReady(String token) {
        // Common end of the tourist and user-fetch paths; every ready token goes through
        // applyToken and then the session request.
        applyToken(token);
    }
}
