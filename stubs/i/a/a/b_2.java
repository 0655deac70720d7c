// Stand-in for an obfuscated logging facade (i.a.a.b): writes to android.util.Log.
package i.a.a;

import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    public static void b(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, Object message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }
}
