// Stands in for ExoPlayer 2's DataSource (obfuscated `g.i_2`) and its Factory (`i_2.a_2`).
package com.google.android.exoplayer2.g;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface i_2 {

    interface a_2 {
        /** Opens the bytes behind a URI; the caller closes the stream. */
        InputStream open(Uri uri) throws IOException;
    }
}
