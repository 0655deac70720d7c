// Stands in for ExoPlayer 2's DefaultDataSourceFactory under the obfuscated name `g.p`: files, assets
// and content URIs are opened here, other URIs by the HTTP factory.
package com.google.android.exoplayer2.g;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class p implements i_2.a_2 {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final v.b_2 httpFactory;

    /**
     * The bandwidth meter is ignored here, whereas the library's factory passes it on as the
     * transfer listener that its data sources report to.
     */
    public p(Context context, n bandwidthMeter, v.b_2 httpFactory) {
        this.context = context;
        this.httpFactory = httpFactory;
    }

    public p(Context context, String userAgent) {
        this(context, null, new r(userAgent, null));
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        String path = String.valueOf(uri.getPath());
        if (scheme == null || "file".equals(scheme)) {
            if (path.startsWith(ASSET_PREFIX)) {
                return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            }
            return new FileInputStream(path);
        }
        if ("asset".equals(scheme)) {
            return context.getAssets().open(path.substring(1));
        }
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        }
        return httpFactory.open(uri);
    }
}
