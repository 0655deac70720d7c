// Stands in for ExoPlayer 2's DefaultHttpDataSourceFactory under the obfuscated name `g.r`:
// it opens http(s) URLs with HttpURLConnection.
package com.google.android.exoplayer2.g;

import android.net.Uri;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class r implements v.b_2 {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    public r(String userAgent, n bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("Response code: " + code + " for " + uri);
        }
        return new FilterInputStream(connection.getInputStream()) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    connection.disconnect();
                }
            }
        };
    }
}
