// Stands in for ExoPlayer 2's TrackSelectionArray under its real name (a listener parameter type only).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.f.h_2;

public class TrackSelectionArray extends h_2 {
}
