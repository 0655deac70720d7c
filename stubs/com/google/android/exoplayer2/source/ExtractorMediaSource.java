// Stands in for ExoPlayer 2's ExtractorMediaSource under its real name (see source.k).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource extends k implements MediaSource {

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
        super(uri, dataSourceFactory, extractorsFactory, eventHandler, eventListener);
    }
}
