// Stands in for ExoPlayer 2's DefaultDataSourceFactory under its real name (see g.p).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.g.p;

public class DefaultDataSourceFactory extends p implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            HttpDataSource.Factory httpFactory) {
        super(context, bandwidthMeter, httpFactory);
    }
}
