// Stands in for ExoPlayer 2's Util under its real name (getUserAgent only; see h.z).
package com.google.android.exoplayer2.util;

import android.content.Context;

import com.google.android.exoplayer2.h.z;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return z.a(context, applicationName);
    }
}
