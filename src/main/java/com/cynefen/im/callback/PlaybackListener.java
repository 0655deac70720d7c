/*
 * Two-method listener told when playback starts and when it stops.
 */
package com.cynefen.im.callback;

public interface PlaybackListener {
    void onStart();
    void onStop();
}
