// Stand-in for Storo's builder (obfuscated st.lowlevel.storo.h_2): sets the size limit and the
// folder of the cache, then starts it.
package st.lowlevel.storo;

import android.content.Context;

import java.io.File;

public final class h_2 {

    private final long maxSize;
    private File directory;

    private h_2(long maxSize) {
        this.maxSize = maxSize;
    }

    /** configure: maxSize is the most bytes the cache keeps on disk. */
    public static h_2 a(long maxSize) {
        return new h_2(maxSize);
    }

    /** setDefaultCacheDirectory: a folder in the app's cache dir. */
    public h_2 a(Context context) {
        directory = new File(context.getCacheDir(), "storo");
        return this;
    }

    /** initialize */
    public void a() {
        if (directory == null) {
            throw new IllegalStateException("no cache directory set");
        }
        g_2.init(directory, maxSize);
    }
}
