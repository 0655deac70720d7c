// Stands in for ExoPlayer 2's Timeline under the obfuscated name `y` (a listener parameter type only).
package com.google.android.exoplayer2;

public class y {
}
