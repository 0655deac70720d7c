// Stands in for ExoPlayer 2's AdaptiveTrackSelection (obfuscated `f.a_2`) and its Factory (`a_2.a_3`).
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.g.n;

public class a_2 {

    /** The stand-in decodes nothing, so it has no tracks to adapt between. */
    public static class a_3 {
        public a_3(n bandwidthMeter) {
        }
    }
}
