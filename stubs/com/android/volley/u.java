// Stand-in for Volley's VolleyError under its obfuscated name (com.android.volley.u): a failed request;
// a is the server's response when there was one.
package com.android.volley;

public class u extends Exception {
    public final j_2 a;

    public u() {
        this.a = null;
    }

    public u(j_2 response) {
        this.a = response;
    }

    public u(Throwable cause) {
        super(cause);
        this.a = null;
    }
}
