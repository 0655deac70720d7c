/*
 * Subclasses supply loadInBackground; load runs it once on a newly created single-thread executor
 * and passes the result to the optional callback on that same worker thread, not on the caller's
 * thread.
 */
package st.lowlevel.storo.loader;

import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class Loader<T> {

    public abstract T loadInBackground();

    public void load(@Nullable final Callback<T> callback) {
        final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final T loaded = loadInBackground();
                if (callback != null) {
                    callback.onLoaded(loaded);
                }
            }
        });
        // Shutdown still lets the queued task run, then the worker thread ends.
        singleThreadExecutor.shutdown();
    }
}
