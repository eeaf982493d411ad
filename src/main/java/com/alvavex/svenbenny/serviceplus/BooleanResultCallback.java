/*
 * Turns a Retrofit reply into a boolean for a BooleanCallback. The result is true only for status
 * 200 or 201, so a 204 reply gives false. A RetrofitError calls onFailure instead.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class BooleanResultCallback implements Callback<Object> {
	final FulfillmentService s;

    final BooleanCallback callback;

	public BooleanResultCallback(FulfillmentService s, BooleanCallback c) {
        this.s = s;
		this.callback = c;
	}

	public final void success(Object ret, Response response) {
		boolean result = response.getStatus() == 200 || response.getStatus() == 201;
		this.callback.onResult(result);
	}

	public final void failure(RetrofitError retrofitError) {
		this.callback.onFailure();
	}
}
