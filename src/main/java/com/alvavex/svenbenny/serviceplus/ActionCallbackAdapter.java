/*
 * Adapts a Retrofit callback to an ActionCallback, which postGCMRegistration uses: each successful
 * reply calls onSuccess and each RetrofitError calls onFailure, with body and status discarded.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ActionCallbackAdapter implements Callback<Object> {
	final FulfillmentService s;

	final ActionCallback callback;

	public ActionCallbackAdapter(FulfillmentService s, ActionCallback c) {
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
