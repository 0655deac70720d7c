// Stand-in for TuSDK's logger (org.lasque.tusdk video SDK): formats and hands on to android.util.Log.
package org.lasque.tusdk.core.utils;

import android.util.Log;

public class TLog
{
    private static final String TAG = "TuSdk";

    public static void e(String format, Object... args)
    {
        Log.e(TAG, format(format, args));
    }

    public static void w(String format, Object... args)
    {
        Log.w(TAG, format(format, args));
    }

    private static String format(String format, Object... args)
    {
        if (format == null) return "null";
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
