// Stands in for ExoPlayer 2's DefaultBandwidthMeter under its real name (see g.n).
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.g.n;

public class DefaultBandwidthMeter extends n {
}
