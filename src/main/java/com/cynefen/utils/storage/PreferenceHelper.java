package com.cynefen.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static methods share the file named by preferenceName and are synchronized on the class.
 * Instance methods use the file given to the constructor and are not synchronized.
 */
public class PreferenceHelper {
    /**
     * Not final: reassigning it sends every later static read and write to a different file.
     */
    public static String preferenceName = "preferenct";
    public static final String googleAdIdKey = "GOOGLE_AD_ID";
    public static final String deviceIdKey = "DEVICE_ID_SP";
    public static final String oneSignalIdKey = "ONESIGNAL_ID";
    public static final String videoSettingKey = "VIDEO_SETTING_SP";
    public static final String userInfoKey = "USER_INFO_SP";
    public static String collectAppsKey = "collect_apps";

    private Context context;
    private String prefNamee;
    private String defaultString;
    private int defaultInt;

    public PreferenceHelper(Context context, String prefName) {
        super();
        this.context = context;
        prefNamee = prefName;
    }

    public static synchronized void putBoolean(Context paramContext, String key, boolean paramBoolean) {
        SharedPreferences.Editor editor = paramContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean(key, paramBoolean);
        editor.commit();
    }

    public static synchronized void putString(Context paramContext, String key, String paramString) {
        SharedPreferences.Editor editor = paramContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, paramString);
        editor.commit();
    }

    public static synchronized void putInt(Context paramContext, String key, int paramInt) {
        SharedPreferences.Editor editor = paramContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit();
        editor.putInt(key, paramInt);
        editor.commit();
    }

    public static synchronized boolean getBoolean(Context paramContext, String key, boolean paramBoolean) {
        return paramContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getBoolean(key, paramBoolean);
    }

    public static synchronized String getString(Context paramContext, String key, String paramString) {
        return paramContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, paramString);

    }

    public static synchronized int getInt(Context paramContext, String key, int paramInt) {
        return paramContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getInt(key, paramInt);
    }

    public void putString(String key, String paramString) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefNamee, Context.MODE_PRIVATE).edit();
        editor.putString(key, paramString);
        editor.commit();
    }

    public void putInt(String key, int paramString) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefNamee, Context.MODE_PRIVATE).edit();
        // Also stores the value as the fallback for getInt(key). A missing key then reads back the
        // last int put through this instance, or 0 before any.
        defaultInt = paramString;
        editor.putInt(key, paramString);
        editor.commit();
    }

    public String getString(String paramString) {
        SharedPreferences preference = context.getSharedPreferences(prefNamee, Context.MODE_PRIVATE);
        // defaultString is never assigned, so a missing key returns null.
        return preference.getString(paramString, defaultString);
    }

    public int getInt(String paramString) {
        SharedPreferences preference = context.getSharedPreferences(prefNamee, Context.MODE_PRIVATE);
        return preference.getInt(paramString, defaultInt);
    }
}
