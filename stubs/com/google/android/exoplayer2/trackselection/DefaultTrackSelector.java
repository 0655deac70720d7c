// Stands in for ExoPlayer 2's DefaultTrackSelector under its real name (see f.c_2).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.f.c_2;

public class DefaultTrackSelector extends c_2 {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        super(adaptiveTrackSelectionFactory);
    }
}
