/*
 * ApiObserver that silently drops every result and every failure, so subscribing with it ignores
 * outcomes.
 */
package com.cynefen.shortvideo.util;

import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;

public class SimpleSubscriber<T> extends ApiObserver<T> {
    @Override
    public void onNext(T t) {

    }

    @Override
    public void onFailure(ApiException e) {

    }
}
