// Stands in for ExoPlayer 2's HttpDataSource and its Factory under their real names (see g.v).
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.g.v;

public interface HttpDataSource extends v, DataSource {

    interface Factory extends v.b_2, DataSource.Factory {
    }
}
