package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services, the host's part (this package's robolectric.properties names
 * these shadows for the launcher's tests and the start): Play services count as present, and GCM's
 * register, which on a device the com.google.android.gms package answers, answers a registration id
 * of its own made from the sender ids it is asked for.
 */
public final class HostPlayServices {
    /**
     * Only holds the shadow classes and is never made.
     */
    private HostPlayServices() {
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class Util {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Always SUCCESS, so the code paths that need Play services run.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleCloudMessaging.class)
    public static class Messaging {
        @Implementation
        protected String register(String... senderIds) {
            // Sender ids "a" and "b" give "host-a-b"; no sender ids give "host-".
            return "host-" + String.join("-", senderIds);
        }
    }
}
