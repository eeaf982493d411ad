/*
 * Relays the outcome of reportDownloadComplete to an optional listener. Success or failure is
 * passed on when a listener was given; a null listener makes both outcomes silent.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DownloadCompleteCallback implements Callback<Object> {
	final FulfillmentService s;

	final DownloadCompleteListener listener;

	DownloadCompleteCallback(FulfillmentService s, DownloadCompleteListener l) {
        this.s = s;
        this.listener = l;
    }

	public final void success(Object ret, Response r) {
		if (listener != null) listener.onSuccess();
	}

	public final void failure(RetrofitError retrofitError) {
		if (listener != null) listener.onFailure();
	}
}
