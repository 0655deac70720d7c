// Stand-in for the desugar runtime's ThrowableExtension (injected by the Android build, no artifact):
// printStackTrace(Throwable) prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
