/*
 * Wraps a Loader in an RxJava 2 Single whose fromCallable calls loadInBackground again on every
 * subscription, so anything it throws reaches onError. load runs the work on the io scheduler and
 * delivers on the Android main thread; fromLoader leaves scheduling to the caller.
 */
package st.lowlevel.storo.rx;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import st.lowlevel.storo.loader.Loader;

public class Rx2Loader {

    @NonNull
    public static <T> Single<T> load(@NonNull final Loader<T> loader) {
        return fromLoader(loader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @NonNull
    public static <T> Single<T> fromLoader(@NonNull final Loader<T> loader) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return loader.loadInBackground();
            }
        });
    }
}
