// Stands in for ExoPlayer 2's ExoPlayerFactory under the obfuscated name `h_2` the app's code calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.f.c_2;

public final class h_2 {

    private h_2() {
    }

    /** newSimpleInstance */
    public static x a(Context context, c_2 trackSelector) {
        return ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    }
}
