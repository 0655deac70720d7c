// Stands in for ExoPlayer 2's MediaSource under the obfuscated name `source.n`.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface n {
    /** Opens the media, proving it is there, and returns its length in ms, or 0 if unknown. */
    long load() throws IOException;
}
