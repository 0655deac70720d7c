/*
 * Static facade over the imported st.lowlevel.storo classes for storing, reading, expiring and
 * removing values by string key. initCache hands the library the Application and a size. Every
 * other method is synchronized on CacheHelper, so calls from different threads run one at a time.
 */
package com.cynefen.common.util;

import android.app.Application;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import st.lowlevel.storo.g_2;
import st.lowlevel.storo.h_2;

public class CacheHelper {
    public static final String lastSendMsgPrefix = "last_send_msg_";
    public static final String lastSendMsgTimesPrefix = "last_send_msg_times_";
    public static final String brushScreenTimesPrefix = "brush_screen_times_";
    public static final String banTimePrefix = "ban_time_";

    /**
     * 10485760 equals 10 × 1024 × 1024, the size the inline note calls 10M.
     */
    public static void initCache(Application application) {
        //调整缓存大小为最大10M
        h_2.a(10485760L).a(application).a();
    }

    public static synchronized void put(String key, Object object) {
        g_2.b(key, object).a();
    }

    public static synchronized void putForHours(String key, Object object, long hours) {
        g_2.b(key, object)
                .a(hours, TimeUnit.HOURS)
                .a();
    }

    /**
     * Returns defaultValueObject when the first read gives null; otherwise the result comes from a
     * second read with the same key and type.
     */
    public static synchronized <T> T getWithClass(String key, Class<T> type, T defaultValueObject) {
        T t = g_2.a(key, type).b();

        return t == null ? defaultValueObject : g_2.a(key, type).b();
    }

    /**
     * Same null-to-default rule as getWithClass, but takes a reflective Type so a generic shape
     * can be named.
     */
    public static synchronized <T> T getWithType(String key, Type type, T defaultValueObject) {
        T t = g_2.b(key, type).b();
        return t == null ? defaultValueObject : g_2.b(key, type).b();
    }

    public static synchronized boolean contains(String key) {
        return g_2.b(key);
    }

    public static synchronized boolean remove(String key) {
        return g_2.a(key);
    }

    //过期返回true，未过期返回false
    public static synchronized boolean isExpired(String key) {
        return g_2.c(key)
                .a();
    }

    public static synchronized boolean clearAll() {
        return g_2.c();
    }
}
