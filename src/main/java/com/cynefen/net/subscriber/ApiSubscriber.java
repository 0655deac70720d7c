package com.cynefen.net.subscriber;

import com.cynefen.net.model.ApiObserver;

/**
 * An ApiObserver for one request: onNext gets the answer, onFailure the ApiException.
 */
public abstract class ApiSubscriber<T> extends ApiObserver<T> {
}
