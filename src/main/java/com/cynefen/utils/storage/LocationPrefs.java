/*
 * Stores string values, such as the longitude and latitude keys, in the SharedPreferences file
 * "live". The first constructor call caches that handle in a static field, and every later
 * instance reads and writes through the same handle.
 */
package com.cynefen.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPrefs {
    public static final String longitudeKey = "sp_longitude";
    public static final String latitudeKey = "sp_latitude";

    private final String fileName = "live";
    private static SharedPreferences sharedPreferences;

    public LocationPrefs(Context context) {
        // Only the first Context passed in is used to open the file; later contexts are ignored.
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // commit writes to disk synchronously on the calling thread before returning.
        edit.commit();
    }

    public String getString(String key, String defaultString) {
        return sharedPreferences.getString(key, defaultString);
    }


}
