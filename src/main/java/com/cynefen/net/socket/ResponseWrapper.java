/*
 * Adds a generic data payload to the ResponseStatus fields.
 */
package com.cynefen.net.socket;

import com.cynefen.news.netsdk.model.ResponseStatus;

public class ResponseWrapper<T> extends ResponseStatus {

	public T data;

}
