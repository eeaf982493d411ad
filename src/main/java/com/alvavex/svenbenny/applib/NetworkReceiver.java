/*
 * Handles each broadcast by checking the activity's active network and posting a
 * NetworkConnectivityEvent with the result, every time. A network that is connected or connecting
 * counts as online. In that case the receiver stored in activity.networkReceiver is unregistered,
 * and the startup issue is loaded with false.
 */
package com.alvavex.svenbenny.applib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;

final class NetworkReceiver extends BroadcastReceiver {
    final BaseReaderActivity activity;

    NetworkReceiver(BaseReaderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isOnline = false;
        if (info != null && info.isConnectedOrConnecting()) {
            isOnline = true;
        }

        de.greenrobot.event.EventBus.getDefault().post(new NetworkConnectivityEvent(isOnline));
        if (isOnline) {
            this.activity.unregisterReceiver(activity.networkReceiver);
            activity.loadStartupIssue(false);
        }
    }
}
