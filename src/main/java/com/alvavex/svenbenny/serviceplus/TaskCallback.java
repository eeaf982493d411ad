/*
 * Reports a Retrofit call to a TaskListener with no data. Body, Response and error are dropped, so
 * the listener learns only which way the call ended.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Success calls onSuccess and failure calls onFailure on the listener.
 */
public final class TaskCallback implements Callback<Object> {
	final FulfillmentService s;
	final TaskListener listener;

	public TaskCallback(FulfillmentService s, TaskListener l) {
        this.s = s;
		this.listener = l;
	}

	public final void success(Object ret, Response response) {
		this.listener.onSuccess();
	}

	public final void failure(RetrofitError retrofitError) {
		this.listener.onFailure();
	}
}
