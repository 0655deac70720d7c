/*
 * Reads facts about the device from Android's Build values, settings and system services: ids,
 * brand, model, OS version, locale, time zone, network type, SIM operator and Wi-Fi SSID. Where
 * the platform may give null, the methods return "" instead, or "none" or "unknown" for the
 * network. The device id is the installation UUID kept by AndroidUtils, not a hardware id.
 */
package com.cynefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cynefen.common.ui.news.base.AppContext;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the device tells of itself.
 */
public class SystemInfo {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This installation's id: the app asks for no phone identity. */
    public static String getDeviceId(Context context) {
        return AndroidUtils.getOrCreateDeviceId(context);
    }

    /** The advertising id that the app read at start ("" until then). */
    public static String getAdvertisingId(Context context) {
        AppContext app = AppContext.getInstance();
        // AppContext may not be set yet, or the ad id may not have been read yet; both cases give
        // "".
        String id = app == null ? null : app.getGoogleAdId();
        return id == null ? "" : id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Language and country, such as en-US. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // A locale with no country gives a trailing dash, for example "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Wi-Fi is named directly; any other type uses the platform's type name in lower case, so
        // "MOBILE" becomes "mobile".
        String name = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName();
        return name == null ? "unknown" : name.toLowerCase(Locale.US);
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The SSID comes back as the platform gives it, which may be wrapped in double quotes.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }
}
