/*
 * Handles the reply to fetchAppConfig. It stores the config in the service, adopts the config's
 * max issue request size when that is positive, clears configLoading and notifies every registered
 * listener. On failure the stored config becomes null and listeners receive null. Either way, the
 * caller's one-shot listener is removed afterwards.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AppConfigCallback implements Callback<AppConfig> {
	final FulfillmentService s;
	final AppConfigListener l;

	AppConfigCallback(FulfillmentService s, AppConfigListener l) {
		this.s = s;
		this.l = l;
	}

	public final void success(AppConfig config, Response r) {
		s.appConfig = config;
		if (s.appConfig.getMaxIssueRequestSize() > 0) s.maxRequestSize = s.appConfig.getMaxIssueRequestSize();
		s.configLoaded = true;
		s.configLoading = false;
		for (AppConfigListener l : s.listeners) {
			l.onAppConfig(s.appConfig);
		}
		if (this.l != null) {
			s.listeners.remove(this.l);
		}
	}

	public final void failure(RetrofitError retrofitError) {
		s.configLoading = false;
		s.appConfig = null;
		for (AppConfigListener l : s.listeners) {
			l.onAppConfig(s.appConfig);
		}
		if (this.l != null) {
			s.listeners.remove(this.l);
		}
	}
}
