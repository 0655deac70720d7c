// Stands in for ExoPlayer 2's DefaultTrackSelector under the obfuscated name `f.c_2`.
package com.google.android.exoplayer2.f;

/** The stand-in decodes nothing, so there are no tracks to select. */
public class c_2 {

    public c_2() {
    }

    public c_2(a_2.a_3 adaptiveTrackSelectionFactory) {
    }
}
