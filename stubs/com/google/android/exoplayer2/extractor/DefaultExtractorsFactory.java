// Stands in for ExoPlayer 2's DefaultExtractorsFactory under its real name (see c.c_2).
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.c.c_2;

public class DefaultExtractorsFactory extends c_2 {
}
