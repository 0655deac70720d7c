package com.cynefen.utils;

/**
 * Request timestamps.
 */
public class TimestampUtils {

    /** Now, in seconds since the epoch. */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
