// Stand-in for Volley's ServerError under its obfuscated name (com.android.volley.s): the server answered
// with an error status (other than 401/403).
package com.android.volley;

public class s extends u {
    public s(j_2 response) {
        super(response);
    }
}
