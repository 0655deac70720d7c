// Stand-in for Volley's NetworkResponse under its obfuscated name (com.android.volley.j): a is the HTTP
// status, b the body, c the response headers (names compared without case).
package com.android.volley;

import java.util.Map;

public class j_2 {
    public final int a;
    public final byte[] b;
    public final Map<String, String> c;

    public j_2(int statusCode, byte[] data, Map<String, String> headers) {
        this.a = statusCode;
        this.b = data;
        this.c = headers;
    }
}
