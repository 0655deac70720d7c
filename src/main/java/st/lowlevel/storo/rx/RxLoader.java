/*
 * Same wrapping for RxJava 1: a Single that calls loadInBackground on each subscription, with
 * thrown exceptions sent to onError. load subscribes on the io scheduler and observes on the
 * Android main thread, while fromLoader applies no schedulers at all.
 */
package st.lowlevel.storo.rx;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import st.lowlevel.storo.loader.Loader;

public class RxLoader {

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
