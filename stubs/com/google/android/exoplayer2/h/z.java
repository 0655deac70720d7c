// Stands in for ExoPlayer 2's Util under the obfuscated name `h.z` (getUserAgent only).
package com.google.android.exoplayer2.h;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class z {

    private z() {
    }

    /** getUserAgent: the application name and version, and the Android release. */
    public static String a(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
