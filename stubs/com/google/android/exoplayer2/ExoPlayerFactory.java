// Stands in for ExoPlayer 2's ExoPlayerFactory under its real name (`h_2` is the obfuscated one).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.f.c_2;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** The stand-in selects no tracks, so the selector is not consulted. */
    public static SimpleExoPlayer newSimpleInstance(Context context, c_2 trackSelector) {
        return new SimpleExoPlayer();
    }
}
