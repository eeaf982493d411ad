/*
 * Handles GCM broadcasts. A registration broadcast with a non-empty registration_id updates the
 * shared GcmRegistrar, persists the id and sends it to the backend. After that, any broadcast that
 * is not an Appboy push is retargeted at GcmIntentService and started under a wake lock.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.appboy.push.AppboyNotificationUtils;

public class GcmReceiver extends WakefulBroadcastReceiver {
	
	// gcm broadcast receiver
    @Override
    public void onReceive(Context context, Intent intent) {
        
    	if ( intent.getAction() != null &&  intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String registration = extras.getString("registration_id");
                if (!TextUtils.isEmpty(registration)) {
                    GcmRegistrar registrar = GcmRegistrar.getInstance();
                    // The field is set first because registerWithBackend reads registrationId and
                    // takes no parameter.
                    registrar.registrationId = registration;
                    registrar.storeRegistrationId(registration);
                    registrar.registerWithBackend();
                }
            }
        }

        if (!AppboyNotificationUtils.isAppboyPushMessage(intent)) {
            // setComponent changes and returns the same intent, so its extras reach the service,
            // which must complete it to release the wake lock.
            startWakefulService(context, (intent.setComponent(getComponentName(context))));
        }
    }

    protected ComponentName getComponentName(Context context) {
        return new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
    }
}
