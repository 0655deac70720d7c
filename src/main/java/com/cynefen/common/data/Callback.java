/*
 * Single-method callback; RxUtils.subscribeOnMain invokes onResult on the main thread.
 */
package com.cynefen.common.data;

public abstract class Callback {

    public abstract void onResult();

} // class Callback
