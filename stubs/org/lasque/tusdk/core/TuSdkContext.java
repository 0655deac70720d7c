// Stand-in for TuSDK's context helper (org.lasque.tusdk video SDK): display metrics and the
// app's colour resources.
package org.lasque.tusdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkContext
{
    private static Context sContext;

    /** The running application, looked up once from the framework. */
    static synchronized Context context()
    {
        if (sContext == null)
        {
            try
            {
                // The context is found by reflection rather than set by the app. If that fails,
                // resources() uses the system resources, so colour names resolve to 0.
                sContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return sContext;
    }

    private static Resources resources()
    {
        Context context = context();
        return context == null ? Resources.getSystem() : context.getResources();
    }

    public static int dip2px(float dip)
    {
        return (int) (dip * resources().getDisplayMetrics().density + 0.5f);
    }

    public static TuSdkSize getScreenSize()
    {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        return TuSdkSize.create(metrics.widthPixels, metrics.heightPixels);
    }

    /** 0 (transparent) when there is no such colour. */
    public static int getColor(int resId)
    {
        return resId == 0 ? 0 : resources().getColor(resId);
    }

    public static int getColor(String name)
    {
        return getColor(getColorResId(name));
    }

    public static int getColorResId(String name)
    {
        Context context = context();
        return context == null ? 0 : context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
