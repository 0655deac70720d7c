/*
 * Declares the Retrofit routes for anonymous, third-party and account sign-in, session start,
 * sign-out, email verification and password reset or change. UserCenterClient obtains the
 * implementation from ServiceCache against baseUrl and wraps each route.
 */
package com.veldatia.fala.api;

import com.cynefen.common.config.AppConfig;
import com.cynefen.common.login.UserInfo;

import com.veldatia.fala.model.SessionInfo;
import com.veldatia.fala.model.SessionResult;

import model.LoginResultInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import rx.Observable;

public interface AuthApi {

    /**
     * 用户中心登录接口根地址
     */
    public static final String baseUrl = AppConfig.getInstance().getExtraText();

    /**
     * Built by plain string concatenation rather than Retrofit URL resolution, so it matches the
     * annotated route only when baseUrl ends with a slash.
     */
    public static final String signInAnonymousUrl = baseUrl + "user/signin/anonymous";

    /**
     * Same route as signInAnonymous, but returned as a Call so signInAnonymousSync can execute it
     * on the calling thread.
     */
    @POST("user/signin/anonymous")
    Call<LoginResultInfo> signInAnonymousCall();

    @POST("user/signin/anonymous")
    Observable<LoginResultInfo> signInAnonymous();

    @POST("user/signin/openplat")
    Observable<LoginResultInfo> signInOpenPlat(
            @Body UserInfo userInfo);

    @POST("session/start")
    Observable<SessionResult> startSession(
            @Body SessionInfo sessionInfo);

    /**
     * FormUrlEncoded sends each Field as a name and value pair in the form body, not in the query
     * string.
     */
    @FormUrlEncoded
    @POST("user/signin/account")
    Observable<LoginResultInfo> signInAccount(
            @Field("email") String email,
            @Field("password") String password);

    @DELETE("user/signout")
    Observable<Void> signOut();

    @FormUrlEncoded
    @POST("email/verify")
    Observable<Void> verifyEmail(
            @Field("email") String email,
            @Field("scene") String scene);

    @FormUrlEncoded
    @PUT("user/password/reset")
    Observable<Void> resetPassword(
            @Field("email") String email,
            @Field("password") String password,
            @Field("code") String code);

    @FormUrlEncoded
    @PUT("user/password/modify")
    Observable<Void> modifyPassword(
            @Field("password_old") String passwordOld,
            @Field("password_new") String passwordNew);

}
