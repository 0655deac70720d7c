// Stands in for ExoPlayer 2's TrackGroupArray under the obfuscated name `source.y` (a parameter type only).
package com.google.android.exoplayer2.source;

public class y {
}
