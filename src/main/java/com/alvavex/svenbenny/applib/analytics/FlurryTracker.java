/*
 * Forwards tracking to Flurry, logging a screen as a plain event named after the screen.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public final class FlurryTracker implements AnalyticsManager.Tracker {
    /**
     * The agent is initialized here, so the tracker must be built before anything is logged.
     */
    public FlurryTracker(Context context, String key) {
        FlurryAgent.init(context, key);
    }

    @Override
    public void trackScreen(String screen) {
        FlurryAgent.logEvent(screen);
    }

    @Override
    public void trackEvent(String description, Map<String, String> parameters) {
        FlurryAgent.logEvent(description, parameters);
    }
}
