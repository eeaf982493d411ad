/*
 * Sends screens and events to Adobe measurement through the shared instance for the context,
 * configured with the key and tracking server.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;
import java.util.Map;

/**
 * Omniture (Adobe) measurement: the key is the report suite id.
 */
public final class MobileAnalyticsTracker implements AnalyticsManager.Tracker {
    private final ADMS_Measurement measurement;

    public MobileAnalyticsTracker(Context context, String key, String trackingServer) {
        measurement = ADMS_Measurement.sharedInstance(context);
        measurement.configureMeasurement(key, trackingServer);
    }

    @Override
    public void trackScreen(String screen) {
        // A screen is tracked as an app state with an empty context table.
        measurement.trackAppState(screen, new Hashtable<String, Object>());
    }

    @Override
    public void trackEvent(String description, Map<String, String> parameters) {
        // Copying into a Hashtable throws NullPointerException for a null map or for any null key
        // or value.
        measurement.trackEvents(description, new Hashtable<String, Object>(parameters));
    }
}
