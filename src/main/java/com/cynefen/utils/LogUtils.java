/*
 * Forwards messages and stack traces to android.util.Log at five levels. Each level has one form
 * that uses the shared default tag and one that takes a caller-supplied tag. The default-tag
 * methods delegate to the tagged ones, which check the shared enabled flag, so nothing is written
 * until enableLogging sets it. Throwables are logged as the full text from
 * Log.getStackTraceString.
 */
package com.cynefen.utils;

import android.util.Log;

/**
 * 日志打印工具类
 *
 */
public class LogUtils {

    /**
     * Tag used by every method that takes no tag argument.
     */
    private static String TAG = "NET_APP_EASY" ;

    /**
     * False by default. It is public, so code can also set it back to false directly, which
     * enableLogging cannot do.
     */
    public static boolean enabled = false;

    public static void enableLogging(){
        enabled = true ;
    }


    public static void verbose(String message) {
        LogUtils.verboseTag(TAG, message);
    }


    public static void verbose(Throwable e) {
        LogUtils.verboseTag(TAG, e);
    }


    public static void debug(String message) {
        LogUtils.debugTag(TAG, message);
    }


    public static void debug(Throwable e) {
        LogUtils.debugTag(TAG, e);
    }


    public static void info(String message) {
        LogUtils.infoTag(TAG, message);
    }


    public static void info(Throwable e) {
        LogUtils.infoTag(TAG, e);
    }


    public static void warn(String message) {
        LogUtils.warnTag(TAG, message);
    }


    public static void warn(Throwable e) {
        LogUtils.warnTag(TAG, e);
    }


    public static void error(String message) {
        LogUtils.errorTag(TAG, message);
    }


    public static void error(Throwable e) {
        LogUtils.errorTag(TAG, e);
    }




    public static void verboseTag(String tag, String message) {
        if (enabled)
            Log.v(tag, message);
    }


    /**
     * The whole stack trace, including any cause chain, is written as one log message.
     */
    public static void verboseTag(String tag, Throwable e) {
        if (enabled)
            Log.v(tag, Log.getStackTraceString(e));
    }


    public static void debugTag(String tag, String message) {
        if (enabled)
            Log.d(tag, message);
    }


    public static void debugTag(String tag, Throwable e) {
        if (enabled)
            Log.d(tag, Log.getStackTraceString(e));
    }


    public static void infoTag(String tag, String message) {
        if (enabled)
            Log.i(tag, message);
    }


    public static void infoTag(String tag, Throwable e) {
        if (enabled)
            Log.i(tag, Log.getStackTraceString(e));
    }


    public static void warnTag(String tag, String message) {
        if (enabled)
            Log.w(tag, message);
    }


    public static void warnTag(String tag, Throwable e) {
        if (enabled)
            Log.w(tag, Log.getStackTraceString(e));
    }


    public static void errorTag(String tag, String message) {
        if (enabled)
            Log.e(tag, message);
    }


    public static void errorTag(String tag, Throwable e) {
        if (enabled)
            Log.e(tag, Log.getStackTraceString(e));
    }


}
