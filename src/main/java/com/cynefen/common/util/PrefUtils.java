/*
 * Wraps one static SharedPreferences file, chosen by init, behind typed get and put helpers.
 * Objects and lists are stored as Gson JSON strings, and putExpiring with getIfNotExpired keeps a
 * value together with two companion keys that record its lifetime. Every static method reads
 * sPrefs, so init has to run first.
 */
package com.cynefen.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tool for SharedPreferences, make application Sp simpler.
 */
public final class PrefUtils {

  /**
   * Set only by init; any other call made before init has no preferences to use.
   */
  private static SharedPreferences sPrefs;
  private Context context;

  /**
   * A null, empty or all-whitespace name, such as "  ", falls back to "SpUtils_Storage". The
   * application context keeps the preferences from holding an Activity.
   */
  public static void init(Context context, String preName) {
    String spName = "SpUtils_Storage";

    if (!isBlank(preName)) {
      spName = preName;
    }

    sPrefs = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
  }

  /**
   * The variants without a sync flag write with commit, which blocks until written. The Sync
   * variants with false use apply.
   */
  public static void putString(@NonNull String key, String value) {
    putStringSync(key, value, true);
  }

  public static void putStringSync(@NonNull String key, String value, boolean sync) {
    if (sync) {
      sPrefs.edit().putString(key, value).commit();
    } else {
      sPrefs.edit().putString(key, value).apply();
    }
  }

  public static String getString(@NonNull String key) {
    return getStringWithDefault(key, "");
  }

  public static String getStringWithDefault(@NonNull String key, String defaultValue) {
    return sPrefs.getString(key, defaultValue);
  }

  public static void putInt(@NonNull String key, int value) {
    putIntSync(key, value, true);
  }

  public static void putIntSync(@NonNull String key, int value, boolean sync) {
    if (sync) {
      sPrefs.edit().putInt(key, value).commit();
    } else {
      sPrefs.edit().putInt(key, value).apply();
    }
  }

  public static int getInt(@NonNull String key) {
    return getIntWithDefault(key, 0);
  }

  public static int getIntWithDefault(@NonNull String key, int defaultValue) {
    return sPrefs.getInt(key, defaultValue);
  }

  public static void putLong(@NonNull String key, long value) {
    putLongSync(key, value, true);
  }

  public static void putLongSync(@NonNull String key, long value, boolean sync) {
    if (sync) {
      sPrefs.edit().putLong(key, value).commit();
    } else {
      sPrefs.edit().putLong(key, value).apply();
    }
  }

  public static long getLong(@NonNull String key) {
    return getLongWithDefault(key, 0L);
  }

  public static long getLongWithDefault(@NonNull String key, long defaultValue) {
    return sPrefs.getLong(key, defaultValue);
  }

  public static void putFloat(@NonNull String key, float value) {
    putFloatSync(key, value, true);
  }

  public static void putFloatSync(@NonNull String key, float value, boolean sync) {
    if (sync) {
      sPrefs.edit().putFloat(key, value).commit();
    } else {
      sPrefs.edit().putFloat(key, value).apply();
    }
  }

  public static float getFloat(@NonNull String key) {
    return getFloatWithDefault(key, 0f);
  }

  public static float getFloatWithDefault(@NonNull String key, float defaultValue) {
    return sPrefs.getFloat(key, defaultValue);
  }

  public static void putBoolean(@NonNull String key, boolean value) {
    putBooleanSync(key, value, true);
  }

  public static void putBooleanSync(@NonNull String key, boolean value, boolean sync) {
    if (sync) {
      sPrefs.edit().putBoolean(key, value).commit();
    } else {
      sPrefs.edit().putBoolean(key, value).apply();
    }
  }

  public static boolean getBoolean(@NonNull String key) {
    return getBooleanWithDefault(key, false);
  }

  public static boolean getBooleanWithDefault(@NonNull String key, boolean defaultValue) {
    return sPrefs.getBoolean(key, defaultValue);
  }

  /**
   * A null object is ignored, so any value already stored under the key stays; otherwise the Gson
   * JSON is written with commit.
   */
  public static void putObject(@NonNull String key, Object o) {
    if (null == o) {
      return;
    }
    try {
      Gson gson = new Gson();
      String json = gson.toJson(o);
      putStringSync(key, json, true);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * A missing key, an empty string or JSON that Gson cannot read all return defaultValue.
   */
  public static <T> T getObject(@NonNull String key, Class<T> clazz, T defaultValue) {
    String data = sPrefs.getString(key, "");
    try {
      if (TextUtils.isEmpty(data)) {
        return defaultValue;
      }
      Gson gson = new Gson();
      return gson.fromJson(data, clazz);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    return defaultValue;
  }

  /**
   * A null or empty list writes nothing, so it cannot be used to clear a stored list.
   */
  public static <T> void putList(@NonNull String key, List<T> list) {
    if (list == null || list.size() <= 0) {
      return;
    }
    try {
      Gson gson = new Gson();
      String json = gson.toJson(list);
      putStringSync(key, json, true);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }
  /**
   * Takes a java.lang.reflect.Type so that generic values such as List<T> can be read back; the
   * empty and parse-failure cases return defaultValue, as in getObject.
   */
  public static <T> T getObjectByType(@NonNull String key, Type type, T defaultValue) {
    String data = sPrefs.getString(key, "");
    if (TextUtils.isEmpty(data)) {
      return defaultValue;
    } else {
      try {
        Gson gson = new Gson();
        return gson.fromJson(data, type);
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
    return defaultValue;
  }

  public static void putStringSet(@NonNull String key, Set<String> sets) {
    putStringSetSync(key, sets, true);
  }

  public static void putStringSetSync(@NonNull String key, Set<String> sets, boolean sync) {
    if (sync) {
      sPrefs.edit().putStringSet(key, sets).commit();
    } else {
      sPrefs.edit().putStringSet(key, sets).apply();
    }
  }

  public static Set<String> getStringSet(@NonNull String key) {
    // The default is Collections.emptySet, which callers cannot add to.
    return getStringSetWithDefault(key, Collections.<String>emptySet());
  }

  public static Set<String> getStringSetWithDefault(@NonNull String key, Set<String> defaultValue) {
    return sPrefs.getStringSet(key, defaultValue);
  }

  public static Map<String, ?> getAll() {
    return sPrefs.getAll();
  }

  /**
   * Unlike the rest, this is an instance method, though it still reads the static preferences.
   */
  public boolean contains(@NonNull String key) {
    return sPrefs.contains(key);
  }

  public static void remove(@NonNull String key) {
    removeSync(key, true);
  }

  public static void removeSync(@NonNull String key, boolean sync) {
    if (sync) {
      sPrefs.edit().remove(key).commit();
    } else {
      sPrefs.edit().remove(key).apply();
    }
  }

  public static void clear() {
    clearSync(true);
  }

  public static void clearSync(boolean sync) {
    if (sync) {
      sPrefs.edit().clear().commit();
    } else {
      sPrefs.edit().clear().apply();
    }
  }

  /**
   * Writes three keys, each with its own commit: key + "_time" holds the hours, key +
   * "_first_time" the write time in milliseconds, and key the value itself.
   */
  public static void putExpiring(String key, String value, int hours) {
    putInt(key + "_time", hours);
    putLong(key + "_first_time", System.currentTimeMillis());
    putString(key, value);
  }

  /**
   * Elapsed time is compared with hours converted to milliseconds. With hours = 2 the limit is
   * 7,200,000 ms, so a value written three hours ago (10,800,000 ms) returns null. A key never
   * written reads hours 0 and time 0, so it returns null at once.
   */
  public static String getIfNotExpired(String key) {
    long first_time = System.currentTimeMillis() - getLong(key + "_first_time");
    // The 60L makes the product long; an int would overflow from about 597 hours upward.
    long time = getInt(key + "_time") * 60L * 60 * 1000;
    if (first_time > time) {
      return null;
    }
    return getString(key);
  }

  /**
   * True for null, the empty string or a string made only of whitespace.
   */
  private static boolean isBlank(String str) {
    if (str == null) {
      return true;
    }

    int strLen = str.length();
    for (int i = 0; i < strLen; i++) {
      if ((!Character.isWhitespace(str.charAt(i)))) {
        return false;
      }
    }
    return true;
  }
}
