/*
 * Declares the Retrofit routes for the own profile, other users, follow and unfollow, follower and
 * following pages, push settings, STS upload info, settings, version and feedback. Its baseUrl
 * comes from AppConfig.getExtraData, separate from AuthApi's, and is read once when the interface
 * is initialized. UserCenterClient wraps each route in an Rx chain.
 */
package com.veldatia.fala.api;

import com.cynefen.common.config.AppConfig;

import com.veldatia.fala.model.CountryInfo;
import com.veldatia.fala.model.FalaVersionInfo;
import com.veldatia.fala.model.FeedbackInfo;
import com.veldatia.fala.model.FollowSetAuto;

import java.util.List;

import model.AppointUserInfo;
import model.FalaUserInfo;
import model.FollowsInfo;
import model.UploadBucketInfo;
import model.UserCenterFansListInfo;
import model.VideoConfig;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit implements this at runtime, and each route returns a cold Observable, so no request is
 * sent until UserCenterClient subscribes to it.
 */
public interface UserApi {

    /**
     * 用户中心接口根地址
     */
    public static final String baseUrl = AppConfig.getInstance().getExtraData();

    @GET("user")
    Observable<FalaUserInfo> getUser();

    /**
     * All six profile fields travel as query parameters of the PUT. Retrofit leaves out any Query
     * whose value is null, so a null field is simply not sent.
     */
    @PUT("user")
    Observable<FalaUserInfo> updateUser(
            @Query("country_code") String country_code,
            @Query("avatar") String avatar,
            @Query("nickname") String nickname,
            @Query("description") String description,
            @Query("birthday") String birthday,
            @Query("gender") String gender);

    /**
     * Returns the whole country list in one response and takes no paging parameters.
     */
    @GET("settings/countries")
    Observable<List<CountryInfo>> listCountries();

    /**
     * 关注列表
     */
    @GET("user/following")
    Observable<UserCenterFansListInfo> listFollowing(
            @Query("count") int count,
            @Query("last_create_time") String last_create_time);

    /**
     * 关注用户
     */
    @PUT("relationship/follow/{user_id}")
    Observable<FollowsInfo> followUser(
            @Path("user_id") String user_id);

    /**
     * 指定用户的关注列表
     */
    @GET("users/{user_id}/following")
    Observable<UserCenterFansListInfo> listUserFollowing(
            @Path("user_id") String user_id,
            @Query("count") int count,
            @Query("last_create_time") String last_create_time);

    /**
     * The annotation holds a full absolute address, which Retrofit uses in place of baseUrl, so
     * this call goes to that fixed host whatever getExtraData returns.
     */
    @DELETE("http://api.example/v1/user/signout")
    Observable<Void> signOut();

    /**
     * Same relationship path as followUser, but with DELETE; both reply with FollowsInfo.
     */
    @DELETE("relationship/follow/{user_id}")
    Observable<FollowsInfo> unfollowUser(
            @Path("user_id") String user_id);

    /**
     * 获取指定用户
     */
    @GET("users/{user_id}")
    Observable<AppointUserInfo> getAppointUser(
            @Path("user_id") String user_id,
            @Query("type") String type);

    @GET("settings/version")
    Observable<FalaVersionInfo> getVersion();

    /**
     * 粉丝列表
     */
    @GET("user/followers")
    Observable<UserCenterFansListInfo> listFollowers(
            @Query("count") int count,
            @Query("last_create_time") String last_create_time);

    /**
     * 指定用户的粉丝列表
     */
    @GET("users/{user_id}/followers")
    Observable<UserCenterFansListInfo> listUserFollowers(
            @Path("user_id") String user_id,
            @Query("count") int count,
            @Query("last_create_time") String last_create_time);

    /**
     * 推送设置
     */
    @GET("user/message")
    Observable<FollowSetAuto> getFollowSettings(
            @Query("follow") String follow);

    /**
     * 更新推送设置
     */
    @PUT("user/message")
    Observable<Void> updateFollowSettings(
            @Body FollowSetAuto followSetAuto);

    /**
     * 获取STS信息
     */
    @GET("sts")
    Observable<UploadBucketInfo> getStsInfo(
            @Query("type") String type,
            @Query("cate") String cate,
            @Query("num") String num);

    /**
     * 拉取配置信息
     */
    @GET("settings")
    Observable<VideoConfig> getSettings();

    /**
     * Posts feedbackInfo whole as the request body. The Void reply carries no data, only success
     * or failure.
     */
    @POST("feedback")
    Observable<Void> sendFeedback(
            @Body FeedbackInfo feedbackInfo);

}
