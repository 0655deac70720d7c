// Stands in for ExoPlayer 2's PlaybackParameters under the obfuscated name `q` (a parameter type only).
package com.google.android.exoplayer2;

public class q {
}
