/*
 * Adds the service's userAgent as the User-Agent header on every request, reading the field when
 * each request is made.
 */
package com.alvavex.svenbenny.serviceplus;

import retrofit.RequestInterceptor;

final class UserAgentInterceptor implements RequestInterceptor {
	final FulfillmentService s;

	UserAgentInterceptor(FulfillmentService s) {
        this.s = s;
    }

	public final void intercept(RequestFacade request) {
		request.addHeader("User-Agent", s.userAgent);
	}
}
