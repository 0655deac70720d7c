/*
 * Playback hook base class whose methods default to no-ops, so subclasses override only what they
 * need.
 */
package com.cynefen.shortvideo.util;

public abstract class PlaybackCallback {
    public void onPlayingChanged(boolean playing) {

    }

    public void onLoadingChanged(boolean loading) {

    }

    public void onProgressChanged(boolean prepared, long timeMs) {

    }
}
