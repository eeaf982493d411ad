/*
 * Adapts a Retrofit callback to a ResultCallback. Any reply Retrofit treats as success calls
 * onSuccess, and any RetrofitError calls onFailure, ignoring body and status.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ResultCallbackAdapter implements Callback<Object> {
	final FulfillmentService s;

	final ResultCallback callback;

	public ResultCallbackAdapter(FulfillmentService s, ResultCallback c) {
        this.s = s;
		this.callback = c;
	}

	public final void success(Object ret, Response response) {
		this.callback.onSuccess();
	}

	public final void failure(RetrofitError retrofitError) {
		this.callback.onFailure();
	}
}
