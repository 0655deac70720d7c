// Stand-in for Volley's AuthFailureError under its obfuscated name (com.android.volley.a): status 401/403,
// or headers that could not be built.
package com.android.volley;

public class a_2 extends u {
    public a_2() {
    }

    public a_2(j_2 response) {
        super(response);
    }
}
