// Stands in for ExoPlayer 2's MediaSource under its real name (see source.n).
package com.google.android.exoplayer2.source;

public interface MediaSource extends n {
}
