/*
 * Process-wide static request state for OkHttp calls. addHeaders rebuilds each outgoing request
 * with the platform, player and device ids, a version, a timestamp and signature, device
 * identifiers, the country code and an optional bearer token. Setters change what the next request
 * carries. ApiClient also reads deviceId and sets it when it is empty.
 */
package com.cynefen.common.network;

import android.content.Context;

import com.cynefen.news.netsdk.common.DeviceIdUtils;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.StringUtils;
import com.cynefen.utils.SystemInfo;
import com.cynefen.utils.TimestampUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <pre>
 * Global request state (context, token, device and player ids)
 * and the headers added to API calls.
 * </pre>
 */
public class ApiConfig {


  /**
   * Read once, when this class is first loaded.
   */
  private static Context context = com.cynefen.common.ui.news.base.AppContext.getContext();
  private static String token;
  private static String deviceId;
  private static String playerId;
  private static String userId;
  private static String appVersion;
  private static int platformId;
  /**
   * Sent as country-code until setCountryCode replaces it.
   */
  private static String countryCode = "SA";

  private ApiConfig() {
  }

  public static void setDeviceId(String deviceId) {
    ApiConfig.deviceId = deviceId;
  }

  public static void setCountryCode(String countryCode) {
    ApiConfig.countryCode = countryCode;
  }

  public static String getPlayerId() {
    return playerId;
  }

  public static void setPlayerId(String playerId) {
    ApiConfig.playerId = playerId;
  }

  public static String getDeviceId() {
    return deviceId;
  }

  public static void setToken(String token) {
    ApiConfig.token = token;
  }

  public static int getPlatformId() {
    return platformId;
  }

  public static void setPlatformId(int platformId) {
    ApiConfig.platformId = platformId;
  }

  /**
   * Meant to be called from an OkHttp Interceptor: it builds the request with the extra headers
   * and lets the chain continue with it.
   */
  public static Response addHeaders(Interceptor.Chain chain) throws IOException {
    Request newRequest = intercept(chain.request());
    return chain.proceed(newRequest);
  }

  private static Request intercept(Request request) {
    Request.Builder builder = request.newBuilder();
    // Platform is always "1"; the separate pid header carries platformId, which is 0 until it is
    // set.
    builder.addHeader("Platform", String.valueOf(1));
    // A missing player id is sent as an empty string.
    builder.addHeader("PlayerID", getPlayerId() == null ? "" : getPlayerId());
    String version = "";
    // When appVersion is null or empty, the app's version name from the package is sent instead.
    if (appVersion != null && !"".equals(appVersion)) {
      version = appVersion;
      builder.addHeader("sv", version);
    } else {
      builder.addHeader("sv", AndroidUtils.getVersionName(context));
    }

    builder.addHeader("pid", String.valueOf(platformId));
    // deviceId is not created here; it relies on setDeviceId or ApiClient having filled it.
    builder.addHeader("DeviceID", deviceId);

    // One timestamp feeds both sign and ts, so the signature can be recomputed from the headers.
    String timestamp = TimestampUtils.currentTimestamp();
    builder.addHeader("sign", sign(timestamp, deviceId));
    builder.addHeader("ts", timestamp);

    builder.addHeader("udid", DeviceIdUtils.getUdid(context));
    builder.addHeader("UniqueId", DeviceIdUtils.getDeviceId(context));
    builder.addHeader("AndroidId", SystemInfo.getAndroidId(context));
    builder.addHeader("TelephoneDeviceId", SystemInfo.getDeviceId(context));
    builder.addHeader("AdId", SystemInfo.getAdvertisingId(context));
    builder.addHeader("country-code", countryCode);

    // Authorization is added only for a non-empty token.
    if (token != null && !token.isEmpty()) {
      builder.addHeader("Authorization", "Bearer " + token);
    }

    return builder.build();
  }


  /**
   * Hashes a string with fixed field order: the app key, then the device id, then the timestamp;
   * changing the order or format changes every signature. ApiClient signs through RequestSigner
   * instead.
   */
  public static String sign(String timestamp, String deviceId) {
    return StringUtils.hash("appkey=YOUR_APP_KEY&deviceid=" + deviceId + "&ts=" + timestamp);
  }
}
