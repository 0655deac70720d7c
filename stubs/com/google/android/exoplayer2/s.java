// Stands in for ExoPlayer 2's Player (obfuscated `s`) and its EventListener (`s.a_2`).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.f.h_2;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface s {

    /**
     * The app writes listeners against both the real and the obfuscated parameter types, so both
     * sets are declared. The player sends onLoadingChanged, onPlayerStateChanged,
     * onPositionDiscontinuity and onPlayerError(ExoPlaybackException), which hands on to the
     * obfuscated overload; it has no timeline, tracks, speed or repeat mode to report.
     */
    interface a_2 {
        default void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        default void onTimelineChanged(y timeline, Object manifest) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onTracksChanged(com.google.android.exoplayer2.source.y trackGroups, h_2 trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        /** onRepeatModeChanged */
        default void a(int repeatMode) {
        }

        default void onPlayerError(ExoPlaybackException error) {
            onPlayerError((f_2) error);
        }

        default void onPlayerError(f_2 error) {
        }

        default void onPositionDiscontinuity() {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onPlaybackParametersChanged(q playbackParameters) {
        }
    }
}
