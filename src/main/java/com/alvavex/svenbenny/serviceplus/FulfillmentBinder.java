package com.alvavex.svenbenny.serviceplus;

import android.os.Binder;

/**
 * Binder handed to clients of FulfillmentService; gives them the service itself.
 */
public final class FulfillmentBinder extends Binder {
    /**
     * Handed over directly, so clients must run in the app's process.
     */
    public final FulfillmentService service;

    FulfillmentBinder(FulfillmentService service) {
        this.service = service;
    }
}
