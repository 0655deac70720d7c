/*
 * Predicate that decides from an error code and message whether to retry.
 */
package com.cynefen.im.callback;

public interface RetryFilter {
    boolean shouldRetry(int code, String message);
}
