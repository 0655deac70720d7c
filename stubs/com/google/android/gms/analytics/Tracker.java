// Stand-in for Google Analytics' Tracker under its real name; the code also calls it by the
// obfuscated name i_2, which this class is.
package com.google.android.gms.analytics;

public class Tracker extends i_2 {
}
