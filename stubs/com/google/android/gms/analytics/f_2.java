// Stand-in for Google Analytics' HitBuilders (obfuscated f_2) with its ScreenViewBuilder (f_3).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f_2 {

    public static class f_3 {

        /** build: the parameters of a screen-view hit. */
        public Map<String, String> b() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
