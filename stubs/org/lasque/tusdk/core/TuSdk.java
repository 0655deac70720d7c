// Stand-in for TuSDK's entry class (org.lasque.tusdk video SDK): only the app's temp folder.
package org.lasque.tusdk.core;

import android.content.Context;

import java.io.File;

public class TuSdk
{
    /** A "lsq_temp" folder in the app's cache (external if mounted), made if missing. */
    public static File getAppTempPath()
    {
        Context context = TuSdkContext.context();
        File cache = context == null ? null : context.getExternalCacheDir();
        if (cache == null && context != null) cache = context.getCacheDir();
        if (cache == null) cache = new File(System.getProperty("java.io.tmpdir"));
        File temp = new File(cache, "lsq_temp");
        temp.mkdirs();
        return temp;
    }
}
