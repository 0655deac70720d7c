package com.cynefen.net;

import com.cynefen.error.check.ErrorChecker;

/**
 * Global settings of the API layer: debug logging, and the checker that may take an error before
 * the observer's onFailure.
 */
public class Api {
    public static boolean debug;

    private static final Api INSTANCE = new Api();

    public ErrorChecker errorChecker;

    public static Api getInstance() {
        return INSTANCE;
    }
}
