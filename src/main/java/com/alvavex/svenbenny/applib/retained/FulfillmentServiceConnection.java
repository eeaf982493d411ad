/*
 * ServiceConnection used by BaseWebFragment's binding. On connect it stores the binder and bound
 * flag and takes the service's cached app config. It then calls configureWebView at once, or after
 * fetchAppConfig answers; on disconnect it clears the binder and the flag.
 */
package com.alvavex.svenbenny.applib.retained;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import football.tribune.R;
import com.alvavex.svenbenny.serviceplus.AppConfigListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

final class FulfillmentServiceConnection implements ServiceConnection {
	final BaseWebFragment owner;

	FulfillmentServiceConnection(final BaseWebFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The cast assumes the binder comes from FulfillmentService running in the same process.
		owner.fulfillmentBinder = (FulfillmentBinder)service;
		owner.serviceBound = true;

		owner.appConfig = owner.fulfillmentBinder.service.appConfig;

		if (owner.appConfig == null) {
			owner.fulfillmentBinder.service.fetchAppConfig(new AppConfigListener() {

				@Override
				public void onAppConfig(final AppConfig result) {
					// A null result still configures the web view; only a toast reports the
					// failure, and appConfig stays null.
					if (result == null) {
						Toast.makeText(owner.getActivity(), R.string.unable_to_fetch_appconfig, Toast.LENGTH_LONG).show();
					}

					owner.appConfig = result;

					owner.configureWebView();
				}
			});
		} else {
			owner.configureWebView();
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		owner.fulfillmentBinder = null;
		owner.serviceBound = false;
	}
}
