// Stand-in for Volley's TimeoutError under its obfuscated name (com.android.volley.t): no answer within
// the retry policy's timeouts.
package com.android.volley;

public class t extends u {
}
