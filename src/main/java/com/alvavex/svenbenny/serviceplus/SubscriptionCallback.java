/*
 * Passes the subscription list returned for fetchSubscriptions straight to the listener and maps
 * any RetrofitError to onFailure. That is the same method fetchSubscriptions calls for an empty id
 * list, so listeners can't tell the two cases apart.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SubscriptionCallback implements Callback<List<ServicePlusSubscription>> {
	final FulfillmentService s;
	final SubscriptionListener l;

	SubscriptionCallback(FulfillmentService s, SubscriptionListener l) {
        this.s = s;
        this.l = l;
    }

	public final void success(List<ServicePlusSubscription> subscriptions, Response r) {
		l.onSubscriptions(subscriptions);
	}

	public final void failure(RetrofitError retrofitError) {
		l.onFailure();
	}
}
