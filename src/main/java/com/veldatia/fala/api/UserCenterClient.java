/*
 * Keeps one lazily created client that resolves the UserApi and AuthApi proxies from ServiceCache,
 * each against its own baseUrl, and exposes one method per route. Each asynchronous method builds
 * the route's Observable, applies RxTransformers.defaultSchedulers and then errorsToAppException,
 * and subscribes the caller's ApiObserver, so results and errors reach the caller only through
 * that observer. startSession is the only method that assembles its own request body, from device
 * and configuration data. signInAnonymousSync is the only blocking call. A few wrappers pin a
 * request value that the caller cannot change.
 */
package com.veldatia.fala.api;

import android.os.Build;

import com.cynefen.common.config.AppConfig;
import com.cynefen.common.network.ApiConfig;
import com.cynefen.common.network.ServiceCache;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.DisplayUtils;
import com.cynefen.utils.SystemInfo;
import com.cynefen.common.login.UserInfo;

import com.trello.rxlifecycle.LifecycleProvider;

import com.veldatia.fala.model.CountryInfo;
import com.veldatia.fala.model.FalaVersionInfo;
import com.veldatia.fala.model.FeedbackInfo;
import com.veldatia.fala.model.FollowSetAuto;
import com.veldatia.fala.model.SessionInfo;
import com.veldatia.fala.model.SessionResult;

import java.io.IOException;
import java.util.List;

import model.AppointUserInfo;
import model.FalaUserInfo;
import model.FollowsInfo;
import model.LoginResultInfo;
import model.UploadBucketInfo;
import model.UserCenterFansListInfo;
import model.VideoConfig;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscription;

/**
 * Wraps each UserApi and AuthApi request in an Rx chain and subscribes the given ApiObserver.
 * Methods that take a LifecycleProvider pass it to bindToLifecycle. The others are not bound here, so the caller
 * owns the returned Subscription.
 */
public class UserCenterClient {

    /**
     * Both proxies are set once in the constructor and never reassigned, and every wrapper method
     * shares them.
     */
    private UserApi userApi;
    private AuthApi authApi;

    /**
     * Private, so the only instance is the one InstanceHolder creates. Reading UserApi.baseUrl and
     * AuthApi.baseUrl here initializes those interfaces and runs their AppConfig lookups if that
     * has not already happened.
     */
    private UserCenterClient() {
        userApi = ServiceCache.getInstance().getService(UserApi.baseUrl, UserApi.class);
        authApi = ServiceCache.getInstance().getService(AuthApi.baseUrl, AuthApi.class);
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance on the first access to
     * InstanceHolder, once and thread-safely, without explicit locking.
     */
    public static UserCenterClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the raw proxy, so a chain built from it gets none of the scheduling, error mapping
     * or lifecycle binding this class adds. Calling it also creates the singleton if needed.
     */
    public static UserApi getUserApi() { return InstanceHolder.instance.userApi; }

    private static class InstanceHolder {
        private static UserCenterClient instance = new UserCenterClient();
    }

    /**
     * Runs the request on the calling thread, so it must not be called from the Android main
     * thread. It returns the parsed body, which Retrofit leaves null for a non-2xx response, and
     * execute throws IOException when the request itself fails.
     */
    public LoginResultInfo signInAnonymousSync() throws IOException {
        Call<LoginResultInfo> call = authApi.signInAnonymousCall();
        Response<LoginResultInfo> response = call.execute();
        return response.body();
    }

    /**
     * 匿名登录
     */
    public Subscription signInAnonymous(ApiObserver<LoginResultInfo> subscriber) {
        // Transformer order is the same in every wrapper: scheduling first, then error mapping,
        // then, where present, lifecycle binding. The returned Subscription is what the subscribe
        // call produced for the given observer.
        return authApi.signInAnonymous()
                .compose(RxTransformers.<LoginResultInfo>defaultSchedulers())
                .compose(RxTransformers.<LoginResultInfo>errorsToAppException())
                .subscribe(subscriber);
    }

    /**
     * 第三方登录
     */
    public Subscription signInOpenPlat(ApiObserver<LoginResultInfo> subscriber,
                                       UserInfo userInfo) {
        // Sends userInfo whole as the request body. Nothing is filled in here, so the caller must
        // populate it first.
        return authApi.signInOpenPlat(userInfo)
                .compose(RxTransformers.<LoginResultInfo>defaultSchedulers())
                .compose(RxTransformers.<LoginResultInfo>errorsToAppException())
                .subscribe(subscriber);
    }

    /**
     * 获取个人信息
     */
    public Subscription getUser(ApiObserver<FalaUserInfo> subscriber) {
        // Unlike updateUser, this takes no LifecycleProvider, so the observer can still be called
        // after the caller's screen is gone unless the Subscription is unsubscribed.
        return userApi.getUser()
                .compose(RxTransformers.<FalaUserInfo>defaultSchedulers())
                .compose(RxTransformers.<FalaUserInfo>errorsToAppException())
                .subscribe(subscriber);
    }

    /**
     * 更新个人信息
     */
    public Subscription updateUser(LifecycleProvider lifecycle,
                                   ApiObserver<FalaUserInfo> subscriber,
                                   String country_code, String avatar, String nickname,
                                   String description, String birthday, String gender) {
        // bindLifecycle is composed after the scheduling and error mapping, so it governs the
        // whole upstream chain. The profile fields are passed through unchanged, and
        // UserApi.updateUser shows how null ones are handled.
        return userApi.updateUser(country_code, avatar, nickname, description, birthday, gender)
                .compose(RxTransformers.<FalaUserInfo>defaultSchedulers())
                .compose(RxTransformers.<FalaUserInfo>errorsToAppException())
                .compose(RxTransformers.<FalaUserInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 关注用户
     */
    public Subscription followUser(LifecycleProvider lifecycle,
                                   String user_id,
                                   ApiObserver<FollowsInfo> subscriber) {
        // user_id goes into the path segment as given, with no check here.
        return userApi.followUser(user_id)
                .compose(RxTransformers.<FollowsInfo>defaultSchedulers())
                .compose(RxTransformers.<FollowsInfo>errorsToAppException())
                .compose(RxTransformers.<FollowsInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 取消关注用户
     */
    public Subscription unfollowUser(LifecycleProvider lifecycle,
                                     String user_id,
                                     ApiObserver<FollowsInfo> subscriber) {
        // Mirror of followUser on the same path, using DELETE.
        return userApi.unfollowUser(user_id)
                .compose(RxTransformers.<FollowsInfo>defaultSchedulers())
                .compose(RxTransformers.<FollowsInfo>errorsToAppException())
                .compose(RxTransformers.<FollowsInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 获取服务器版本信息
     */
    public Subscription getVersion(LifecycleProvider lifecycle,
                                   ApiObserver<FalaVersionInfo> subscriber) {
        // Bound to the lifecycle like the other settings reads.
        return userApi.getVersion()
                .compose(RxTransformers.<FalaVersionInfo>defaultSchedulers())
                .compose(RxTransformers.<FalaVersionInfo>errorsToAppException())
                .compose(RxTransformers.<FalaVersionInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 开启会话session start
     */
    public Subscription startSession(ApiObserver<SessionResult> subscriber) {
        // Builds a fresh SessionInfo on every call from channel, device, locale, location, network
        // and push identifiers, then posts it. Nothing is cached, so each call re-reads every
        // value.
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.channelName = AppConfig.getInstance().getChannelName();
        sessionInfo.androidId = SystemInfo.getAndroidId(AppContext.getInstance());
        sessionInfo.carrierName = SystemInfo.getSimOperator(AppContext.getInstance());
        sessionInfo.deviceBrand = SystemInfo.getBrand();
        sessionInfo.deviceModel = SystemInfo.getModel();
        // Brand and model are joined with no separator, so brand X and model Y100 give XY100.
        sessionInfo.deviceName = SystemInfo.getBrand() + SystemInfo.getModel();
        sessionInfo.deviceVersion = SystemInfo.getOsVersion();
        // SDK_INT is the numeric API level, sent as a string such as "28" on Android 9.
        sessionInfo.deviceOsApi = String.valueOf(Build.VERSION.SDK_INT);
        sessionInfo.dpi = String.valueOf(DisplayUtils.getScreenDensityDpi());
        sessionInfo.googleAdId = AppContext.getInstance().getGoogleAdId();
        // imei and telphone are always sent as empty strings instead of being read from the
        // device.
        sessionInfo.imei = "";
        sessionInfo.languageType = SystemInfo.getLanguage();
        // Latitude and longitude are both read through AppConfig, using the application context.
        sessionInfo.lat = AppConfig.getInstance().getLatitude(AppContext.getInstance());
        sessionInfo.lon = AppConfig.getInstance().getLongitude(AppContext.getInstance());
        sessionInfo.network = SystemInfo.getNetworkTypeName(AppContext.getInstance());
        sessionInfo.resolution = DisplayUtils.getScreenResolution();
        sessionInfo.telphone = "";
        sessionInfo.timezone = SystemInfo.getTimeZoneName();
        sessionInfo.wifiSsid = SystemInfo.getWifiSsid(AppContext.getInstance());
        // pushId is the push service's player id, as the PlayerID header sends it.
        sessionInfo.pushId = ApiConfig.getPlayerId();
        // Not bound to a lifecycle, so a session start keeps running even if the caller's screen
        // ends first.
        return authApi.startSession(sessionInfo)
                .compose(RxTransformers.<SessionResult>defaultSchedulers())
                .compose(RxTransformers.<SessionResult>errorsToAppException())
                .subscribe(subscriber);
    }

    /**
     * 拉取粉丝列表
     */
    public Subscription listFollowers(LifecycleProvider lifecycle,
                                      int count,
                                      String last_create_time,
                                      ApiObserver<UserCenterFansListInfo> subscriber) {
        // count and last_create_time are passed straight through. The wrapper keeps no paging
        // state, so the caller must carry the cursor from page to page.
        return userApi.listFollowers(count, last_create_time)
                .compose(RxTransformers.<UserCenterFansListInfo>defaultSchedulers())
                .compose(RxTransformers.<UserCenterFansListInfo>errorsToAppException())
                .compose(RxTransformers.<UserCenterFansListInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取关注列表
     */
    public Subscription listFollowing(LifecycleProvider lifecycle,
                                      int count,
                                      String last_create_time,
                                      ApiObserver<UserCenterFansListInfo> subscriber) {
        // Same paging contract as listFollowers, for the accounts the user follows.
        return userApi.listFollowing(count, last_create_time)
                .compose(RxTransformers.<UserCenterFansListInfo>defaultSchedulers())
                .compose(RxTransformers.<UserCenterFansListInfo>errorsToAppException())
                .compose(RxTransformers.<UserCenterFansListInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取指定用户关注列表
     */
    public Subscription listUserFollowing(LifecycleProvider lifecycle,
                                          String user_id,
                                          int count,
                                          String last_create_time,
                                          ApiObserver<UserCenterFansListInfo> subscriber) {
        // Adds user_id as a path segment in front of the same count and last_create_time paging as
        // listFollowing.
        return userApi.listUserFollowing(user_id, count, last_create_time)
                .compose(RxTransformers.<UserCenterFansListInfo>defaultSchedulers())
                .compose(RxTransformers.<UserCenterFansListInfo>errorsToAppException())
                .compose(RxTransformers.<UserCenterFansListInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取指定用户粉丝列表
     */
    public Subscription listUserFollowers(LifecycleProvider lifecycle,
                                          String user_id,
                                          int count,
                                          String last_create_time,
                                          ApiObserver<UserCenterFansListInfo> subscriber) {
        // Per-user counterpart of listFollowers.
        return userApi.listUserFollowers(user_id, count, last_create_time)
                .compose(RxTransformers.<UserCenterFansListInfo>defaultSchedulers())
                .compose(RxTransformers.<UserCenterFansListInfo>errorsToAppException())
                .compose(RxTransformers.<UserCenterFansListInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 更新推送配置
     */
    public Subscription updateFollowSettings(LifecycleProvider lifecycle,
                                             FollowSetAuto followSetAuto,
                                             ApiObserver<Void> subscriber) {
        // Sends the whole FollowSetAuto as the body. The Void result tells the observer only about
        // success or failure.
        return userApi.updateFollowSettings(followSetAuto)
                .compose(RxTransformers.<Void>defaultSchedulers())
                .compose(RxTransformers.<Void>errorsToAppException())
                .compose(RxTransformers.<Void>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取推送配置
     */
    public Subscription getFollowSettings(LifecycleProvider lifecycle,
                                          ApiObserver<FollowSetAuto> subscriber) {
        // The follow query is always "1", and the caller cannot choose another value.
        return userApi.getFollowSettings("1")
                .compose(RxTransformers.<FollowSetAuto>defaultSchedulers())
                .compose(RxTransformers.<FollowSetAuto>errorsToAppException())
                .compose(RxTransformers.<FollowSetAuto>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 请求邮件验证码
     */
    public Subscription verifyEmail(LifecycleProvider lifecycle,
                                    ApiObserver<Void> subscriber,
                                    String email, String scene) {
        // email and scene are passed as form fields exactly as given.
        return authApi.verifyEmail(email, scene)
                .compose(RxTransformers.<Void>defaultSchedulers())
                .compose(RxTransformers.<Void>errorsToAppException())
                .compose(RxTransformers.<Void>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 账号登陆
     */
    public Subscription signInAccount(LifecycleProvider lifecycle,
                                      ApiObserver<LoginResultInfo> subscriber,
                                      String email, String password) {
        // email and password go as form fields of a POST, so neither appears in the URL.
        return authApi.signInAccount(email, password)
                .compose(RxTransformers.<LoginResultInfo>defaultSchedulers())
                .compose(RxTransformers.<LoginResultInfo>errorsToAppException())
                .compose(RxTransformers.<LoginResultInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 重制密码
     */
    public Subscription resetPassword(LifecycleProvider lifecycle,
                                      ApiObserver<Void> subscriber,
                                      String email, String password,
                                      String code) {
        // email, new password and code are sent as form fields of a PUT, and none of them is
        // checked locally.
        return authApi.resetPassword(email, password, code)
                .compose(RxTransformers.<Void>defaultSchedulers())
                .compose(RxTransformers.<Void>errorsToAppException())
                .compose(RxTransformers.<Void>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 修改密码
     */
    public Subscription modifyPassword(LifecycleProvider lifecycle,
                                       ApiObserver<Void> subscriber,
                                       String passwordOld,
                                       String passwordNew) {
        // Argument order matters: passwordOld maps to password_old and passwordNew to
        // password_new. Both are plain strings, so swapping them still compiles.
        return authApi.modifyPassword(passwordOld, passwordNew)
                .compose(RxTransformers.<Void>defaultSchedulers())
                .compose(RxTransformers.<Void>errorsToAppException())
                .compose(RxTransformers.<Void>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取STS信息
     */
    public Subscription getStsInfo(LifecycleProvider lifecycle,
                                   String type,
                                   String cate,
                                   ApiObserver<UploadBucketInfo> subscriber) {
        // num is always "1"; only type and cate come from the caller.
        return userApi.getStsInfo(type, cate, "1")
                .compose(RxTransformers.<UploadBucketInfo>defaultSchedulers())
                .compose(RxTransformers.<UploadBucketInfo>errorsToAppException())
                .compose(RxTransformers.<UploadBucketInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取国家列表
     */
    public Subscription listCountries(ApiObserver<List<CountryInfo>> subscriber) {
        // Not bound to a lifecycle, like getUser and startSession.
        return userApi.listCountries()
                .compose(RxTransformers.<List<CountryInfo>>defaultSchedulers())
                .compose(RxTransformers.<List<CountryInfo>>errorsToAppException())
                .subscribe(subscriber);
    }

    /**
     * 注销
     */
    public Subscription signOut(LifecycleProvider lifecycle,
                                ApiObserver<Void> subscriber) {
        // Uses AuthApi.signOut, which resolves against AuthApi's baseUrl, not the absolute address
        // that UserApi.signOut declares.
        return authApi.signOut()
                .compose(RxTransformers.<Void>defaultSchedulers())
                .compose(RxTransformers.<Void>errorsToAppException())
                .compose(RxTransformers.<Void>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 获取指定用户信息
     */
    public Subscription getAppointUser(LifecycleProvider lifecycle,
                                       String user_id,
                                       String type,
                                       ApiObserver<AppointUserInfo> subscriber) {
        // type is passed through as a query parameter, beside the user_id path segment.
        return userApi.getAppointUser(user_id, type)
                .compose(RxTransformers.<AppointUserInfo>defaultSchedulers())
                .compose(RxTransformers.<AppointUserInfo>errorsToAppException())
                .compose(RxTransformers.<AppointUserInfo>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 发送反馈
     */
    public Subscription sendFeedback(LifecycleProvider lifecycle,
                                     FeedbackInfo feedbackInfo,
                                     ApiObserver<Void> subscriber) {
        // Delivers the feedback body as given and reports only completion or error.
        return userApi.sendFeedback(feedbackInfo)
                .compose(RxTransformers.<Void>defaultSchedulers())
                .compose(RxTransformers.<Void>errorsToAppException())
                .compose(RxTransformers.<Void>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

    /**
     * 拉取配置信息
     */
    public Subscription getSettings(LifecycleProvider lifecycle,
                                    ApiObserver<VideoConfig> subscriber) {
        // Returns the parsed VideoConfig to the observer, bound to the given lifecycle.
        return userApi.getSettings()
                .compose(RxTransformers.<VideoConfig>defaultSchedulers())
                .compose(RxTransformers.<VideoConfig>errorsToAppException())
                .compose(RxTransformers.<VideoConfig>bindLifecycle(lifecycle))
                .subscribe(subscriber);
    }

}
