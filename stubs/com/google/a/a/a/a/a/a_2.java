// Stand-in for the desugar runtime's ThrowableExtension under its obfuscated name (com.google.a.a.a.a.a.a):
// b(Throwable) prints the stack trace.
package com.google.a.a.a.a.a;

public final class a_2 {
    private a_2() {
    }

    public static void b(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
