/*
 * Sends screens and events to Google Analytics through one tracker built from the tracking id.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public final class GoogleAnalyticsTracker implements AnalyticsManager.Tracker {
    private final Tracker tracker;

    public GoogleAnalyticsTracker(Context context, String trackingId) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
    }

    @Override
    public void trackScreen(String screen) {
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void trackEvent(String description, Map<String, String> parameters) {
        // Every event uses the category "app", the description as its action and the whole map's
        // string form as its label, e.g. {id=7}, or "null" for a null map.
        tracker.send(new HitBuilders.EventBuilder().setCategory("app").setAction(description).setLabel(String.valueOf(parameters)).build());
    }
}
