package com.alvavex.svenbenny.serviceplus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that FulfillmentService stops once the network is back; it does no work of its own.
 */
public class ConnectivityService extends Service {
    /**
     * Returning null refuses binding, so the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
