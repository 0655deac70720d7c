// Stands in for ExoPlayer 2's AdaptiveTrackSelection under its real name (see f.a_2).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.f.a_2;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection extends a_2 {

    public static class Factory extends a_2.a_3 {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            super(bandwidthMeter);
        }
    }
}
