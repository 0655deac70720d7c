// Stands in for ExoPlayer 2's TrackGroupArray under its real name (a listener parameter type only).
package com.google.android.exoplayer2.source;

public class TrackGroupArray extends y {
}
