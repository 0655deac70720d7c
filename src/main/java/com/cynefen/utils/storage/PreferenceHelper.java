/*
 * Reads and writes SharedPreferences in two ways. The static methods always use the file named by
 * the static preferenceName and are synchronized on the class. The instance methods use the
 * prefName given to the constructor and the Context stored with it. Each write opens an editor,
 * sets one key and commits synchronously.
 */
package com.cynefen.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * This field is public and not final, so reassigning it redirects all later static reads and
     * writes to another file.
     */
    public static String preferenceName = "preferenct";
    public static final String googleAdIdKey = "GOOGLE_AD_ID";
    public static final String deviceIdKey = "DEVICE_ID_SP";
    public static final String oneSignalIdKey = "ONESIGNAL_ID";
    public static final String videoSettingKey = "VIDEO_SETTING_SP";
    public static final String userInfoKey = "USER_INFO_SP";
    /**
     * Unlike the other key constants, this key is not final.
     */
    public static String collectAppsKey = "collect_apps";

    private Context context;
    private String prefName;
    private String defaultString;
    private int defaultInt;

    public PreferenceHelper(Context context, String prefName) {
        super();
        this.context = context;
        this.prefName = prefName;
    }

    /**
     * Synchronization on the class serializes the static methods with one another, but not with
     * the instance methods or with other code using the same file.
     */
    public static synchronized void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static synchronized void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static synchronized void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static synchronized String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, defaultValue);

    }

    public static synchronized int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * The instance methods are not synchronized and write to the prefName file, never to
     * preferenceName.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * defaultString is never assigned, so a missing key returns null.
     */
    public String getString(String key) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preference.getString(key, defaultString);
    }

    public int getInt(String key) {
        SharedPreferences preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // defaultInt is never assigned, so a missing key returns 0.
        return preference.getInt(key, defaultInt);
    }
}
