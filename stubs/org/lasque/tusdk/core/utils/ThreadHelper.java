// Stand-in for TuSDK's thread helper (org.lasque.tusdk video SDK): main-Looper posts and
// background threads.
package org.lasque.tusdk.core.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper
{
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable)
    {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runThread(Runnable runnable)
    {
        new Thread(runnable, "TuSdkThread").start();
    }
}
