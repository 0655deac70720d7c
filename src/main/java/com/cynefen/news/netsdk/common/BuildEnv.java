/*
 * Lists the build environments; isDebug is true for DEV and ALPHA, false for RELEASE.
 */
package com.cynefen.news.netsdk.common;

public enum BuildEnv {
    DEV("dev"),

    ALPHA("alpha"),

    RELEASE("release");

    public static final String ENV_KEY = "ENV";

    private String value;

    BuildEnv(String value) {
        this.value = value;
    }

    public boolean isDebug() {
        return this != RELEASE;
    }
}
