package com.cynefen.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.cynefen.common.network.ApiConfig;
import com.cynefen.utils.storage.LocationPrefs;

import java.util.Locale;

/**
 * The app's settings: the servers' base URLs and what the app learns while it runs (token,
 * location, country).
 * The video and user API is read from the system property fala.api.url, the login API from
 * fala.login.url (default: the API's); both default to a server on this machine.
 */
public class AppConfig {
    public static final int NOTIFY_TYPE = 1;

    public static final String API_URL_PROPERTY = "fala.api.url";
    public static final String LOGIN_URL_PROPERTY = "fala.login.url";
    private static final String DEFAULT_API_URL = "http://127.0.0.1:8080/";

    private static final AppConfig INSTANCE = new AppConfig();

    private String latitude;
    private String longitude;
    private String countryCode;
    private int iconType;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Base URL of the video and user API. */
    public String getExtraData() {
        return withSlash(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL));
    }

    /** Base URL of the login API. */
    public String getExtraText() {
        return withSlash(System.getProperty(LOGIN_URL_PROPERTY, getExtraData()));
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    public String getChannelName() {
        return "google";
    }

    public String getTypeName() {
        return "fala";
    }

    /** The platform id sent as pid. */
    public int getStatusCode() {
        return 1;
    }

    public boolean isDefaultStatus() {
        return iconType != NOTIFY_TYPE;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getMobAppKey() {
        return "";
    }

    public String getMobAppSecret() {
        return "";
    }

    /** The token that the API's requests carry from now on. */
    public void setToken(String token) {
        ApiConfig.setToken(token);
    }

    public void setExtras(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude(Context context) {
        return TextUtils.isEmpty(latitude)
                ? new LocationPrefs(context).getString(LocationPrefs.latitudeKey, "") : latitude;
    }

    public String getLongitude(Context context) {
        return TextUtils.isEmpty(longitude)
                ? new LocationPrefs(context).getString(LocationPrefs.longitudeKey, "") : longitude;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode(Context context) {
        return TextUtils.isEmpty(countryCode)
                ? new LocationPrefs(context).getString("country_code", "") : countryCode;
    }
}
