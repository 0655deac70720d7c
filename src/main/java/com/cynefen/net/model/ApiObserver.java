/*
 * Base RxJava Observer for API calls that turns every error into an ApiException and lets a global
 * ErrorChecker veto it. onError calls onCompleted first and prints the trace when Api.debug is
 * set. It then returns early if the checker intercepts the error code and type, and otherwise
 * hands off to onFailure. Subclasses implement onNext and onFailure.
 */
package com.cynefen.net.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.net.Api;
import com.cynefen.net.exception.ApiException;

import rx.Observer;

public abstract class ApiObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        onCompleted();
        if (Api.debug) {
            ThrowableExtension.printStackTrace(e);
        }
        if (e instanceof ApiException) {
            if (Api.getInstance().errorChecker != null
                    && Api.getInstance().errorChecker.interceptError(((ApiException) e).getErrorCode(),((ApiException) e).getErrorType())) {
                return;
            }
            onFailure((ApiException) e);
        } else {
            // Other throwables are wrapped with ERROR_UNKNOWN, so onFailure always receives an
            // ApiException.
            onFailure(new ApiException(e, ApiException.ERROR_UNKNOWN));
        }
    }

    @Override
    public abstract void onNext(T t);


    public abstract void onFailure(ApiException e);
}
