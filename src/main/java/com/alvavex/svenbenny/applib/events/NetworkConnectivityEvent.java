package com.alvavex.svenbenny.applib.events;

/**
 * Connectivity state; startBroadcastReceiver asks the reader to watch for connectivity.
 */
public class NetworkConnectivityEvent {
    public boolean hasConnection;
    public boolean startBroadcastReceiver;

    /**
     * This form leaves both flags false.
     */
    public NetworkConnectivityEvent() {
    }

    public NetworkConnectivityEvent(boolean hasConnection) {
        this.hasConnection = hasConnection;
    }
}
