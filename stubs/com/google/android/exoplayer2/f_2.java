// Stands in for ExoPlayer 2's ExoPlaybackException under the obfuscated name `f_2`.
package com.google.android.exoplayer2;

public class f_2 extends Exception {

    f_2(Throwable cause) {
        super(cause);
    }
}
