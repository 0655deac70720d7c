// Stands in for ExoPlayer 2's TrackSelectionArray under the obfuscated name `f.h_2` (a parameter type only).
package com.google.android.exoplayer2.f;

public class h_2 {
}
