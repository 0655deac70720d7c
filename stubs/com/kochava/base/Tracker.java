// Stand-in for the Kochava tracker (not served): takes the configuration and tracks nothing.
package com.kochava.base;

import android.content.Context;

public final class Tracker {

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
    }

    public static final class Configuration {

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            return this;
        }
    }
}
