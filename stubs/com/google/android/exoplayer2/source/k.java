// Stands in for ExoPlayer 2's ExtractorMediaSource under the obfuscated name `source.k`: a URI
// opened by a data-source factory, with its length read by the extractors factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.g.i_2;

import java.io.IOException;
import java.io.InputStream;

public class k implements n {
    private final Uri uri;
    private final i_2.a_2 dataSourceFactory;
    private final c_2 extractorsFactory;

    /** The event handler and listener are not used (the app passes null for both). */
    public k(Uri uri, i_2.a_2 dataSourceFactory, c_2 extractorsFactory, Handler eventHandler,
            Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public long load() throws IOException {
        try (InputStream in = dataSourceFactory.open(uri)) {
            return extractorsFactory.readDurationMs(in);
        }
    }
}
