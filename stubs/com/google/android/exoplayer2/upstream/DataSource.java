// Stands in for ExoPlayer 2's DataSource and DataSource.Factory under their real names (see g.i_2).
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.g.i_2;

public interface DataSource extends i_2 {

    interface Factory extends i_2.a_2 {
    }
}
