// Stands in for ExoPlayer 2's SimpleExoPlayer under its real name; the player itself is `x`.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer extends x {

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        a(mediaSource);
    }
}
