// Stand-in for Volley's DefaultRetryPolicy under its obfuscated name (com.android.volley.e): the first
// timeout, how many times a timed-out request is retried, and how much the timeout grows each retry.
package com.android.volley;

public class e_2 {
    public final int initialTimeoutMs;
    public final int maxNumRetries;
    public final float backoffMultiplier;

    public e_2(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
