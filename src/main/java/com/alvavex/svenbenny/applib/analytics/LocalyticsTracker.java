/*
 * Sends screens and events to Localytics, tagging a screen with tagScreen and an event with its
 * parameter map.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

import com.localytics.android.Localytics;

import java.util.Map;

public final class LocalyticsTracker implements AnalyticsManager.Tracker {
    public LocalyticsTracker(Context context, String key, String senderId, boolean pushEnabled) {
        Localytics.integrate(context, key);
        // Push registration with the sender id happens only when pushEnabled is true; otherwise
        // senderId is not used.
        if (pushEnabled) {
            Localytics.registerPush(senderId);
        }
    }

    @Override
    public void trackScreen(String screen) {
        Localytics.tagScreen(screen);
    }

    @Override
    public void trackEvent(String description, Map<String, String> parameters) {
        Localytics.tagEvent(description, parameters);
    }
}
