// Stand-in for Volley's Volley helper under its obfuscated name (com.android.volley.toolbox.t):
// a(context, stack) makes a request queue that sends through the given stack.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.n;

public final class t {
    private t() {
    }

    public static n a(Context context, HurlStack stack) {
        return new n(stack != null ? stack : new HurlStack());
    }
}
