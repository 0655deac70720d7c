package com.cynefen.common.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {


    /**
     * execute runs on an io thread and onBegin then runs on the main thread. If execute throws,
     * onBegin is skipped and the error goes to ThrowableExtension::printStackTrace.
     */
    public static Subscription subscribeInBackground(Job job) {
        return Observable.just(job)
                .doOnNext(Job::execute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(j -> job.onBegin(), ThrowableExtension::printStackTrace);
    }


    /**
     * Always posts to the main thread, even when the caller is already on it.
     */
    public static void subscribeOnMain(Callback callback) {
        Observable.just(callback)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nonUsedValue -> callback.onResult(), ThrowableExtension::printStackTrace);
    }
}
