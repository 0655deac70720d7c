/*
 * Emits one page for a cursor, which is null for the first page.
 */
package com.cynefen.common.data.refresh;

import com.cynefen.common.bean.ValueHolder;

import rx.Observable;

public interface PageSource<T> {
    Observable<ValueHolder<T>> fetchPage(String cursor);
} // interface PageSource
