/*
 * Static helpers for the installation id, the package version, empty checks, the SDK level and
 * short toasts. The installation id lives in a private preferences file, and getOrCreateDeviceId
 * is synchronized so that two first calls cannot each make and store a different UUID. The version
 * lookups share packageInfo, which turns any lookup failure into null; getVersionCode then falls
 * back to 0 and getVersionName to "".
 */
package com.cynefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.Toast;

import java.util.Collection;
import java.util.UUID;

/**
 * App and device helpers.
 */
public class AndroidUtils {
    /** Lays views out right to left (BaseDialogActivity.setLayoutDirection). */
    public static boolean enabled;

    private static final String DEVICE_PREFS = "device_prefs";
    private static final String DEVICE_ID_KEY = "device_id";

    /** The id this installation made for itself, created on first use and kept. */
    public static synchronized String getOrCreateDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID_KEY, null);
        // A missing id is made once and stored with apply, which updates the in-memory preferences
        // at once, so later calls in this process read the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, id).apply();
        }
        return id;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A package without a version name also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static void showToastResource(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
