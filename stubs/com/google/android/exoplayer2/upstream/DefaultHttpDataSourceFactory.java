// Stands in for ExoPlayer 2's DefaultHttpDataSourceFactory under its real name (see g.r).
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.g.r;

public class DefaultHttpDataSourceFactory extends r implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        super(userAgent, bandwidthMeter);
    }
}
