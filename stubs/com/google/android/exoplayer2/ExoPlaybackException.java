// Stands in for ExoPlayer 2's ExoPlaybackException under its real name: the error a player reports.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends f_2 {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
