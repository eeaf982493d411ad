/*
 * Behaves like ResultCallbackAdapter. Success calls the ResultCallback's onSuccess and any
 * RetrofitError calls its onFailure, dropping the response body, status and error details.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ResultCallbackAdapterAlt implements Callback<Object> {
	final FulfillmentService s;

    final ResultCallback callback;

	public ResultCallbackAdapterAlt(FulfillmentService s, ResultCallback c) {
        this.s = s;
		this.callback = c;
	}

	public final void success(Object ret, Response response) {
		this.callback.onSuccess();
	}

	public final void failure(RetrofitError error) {
		this.callback.onFailure();
	}
}
