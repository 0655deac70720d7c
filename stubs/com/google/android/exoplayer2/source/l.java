// Stands in for ExoPlayer 2's LoopingMediaSource under the obfuscated name `source.l`: the player
// starts it over at its end, with a position discontinuity, instead of ending.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public class l implements n {
    private final n source;

    public l(n source) {
        this.source = source;
    }

    @Override
    public long load() throws IOException {
        return source.load();
    }
}
