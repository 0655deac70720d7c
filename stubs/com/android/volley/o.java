// Stand-in for Volley's Response under its obfuscated name (com.android.volley.o): its listener types.
// b_2.a(response) gets a parsed answer, a_2.a(error) a failure; both are called on the main thread.
package com.android.volley;

public final class o {
    private o() {
    }

    public interface b_2<T> {
        void a(T response);
    }

    public interface a_2 {
        void a(u error);
    }
}
