// Stand-in for Google Analytics' Tracker (obfuscated i_2): takes screen names and hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class i_2 {

    /** setScreenName */
    public void b(String name) {
    }

    /** send */
    public void a(Map<String, String> hit) {
    }
}
