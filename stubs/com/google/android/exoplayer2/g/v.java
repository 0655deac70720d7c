// Stands in for ExoPlayer 2's HttpDataSource (obfuscated `g.v`) and its Factory (`v.b_2`).
package com.google.android.exoplayer2.g;

public interface v extends i_2 {

    interface b_2 extends i_2.a_2 {
    }
}
