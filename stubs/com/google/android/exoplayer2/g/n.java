// Stands in for ExoPlayer 2's DefaultBandwidthMeter under the obfuscated name `g.n`.
package com.google.android.exoplayer2.g;

/** Nothing asks the stand-in for an estimate, so it measures nothing. */
public class n {
}
