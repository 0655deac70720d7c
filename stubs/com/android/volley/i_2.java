// Stand-in for Volley's NoConnectionError under its obfuscated name (com.android.volley.i): the server
// could not be reached.
package com.android.volley;

public class i_2 extends u {
    public i_2(Throwable cause) {
        super(cause);
    }
}
