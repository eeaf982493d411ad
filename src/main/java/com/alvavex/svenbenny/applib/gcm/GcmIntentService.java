/*
 * Background service that takes the wakeful intents GcmReceiver forwards and only completes them,
 * releasing their wake lock without reading any payload.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.app.IntentService;
import android.content.Intent;

public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    public GcmIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        GcmReceiver.completeWakefulIntent(intent);
    }
}
