package com.alvavex.svenbenny.applib.analytics;

import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every AnalyticsEvent posted on the EventBus to each tracker: a screen tag as a screen view,
 * otherwise as an event with its parameters.
 */
public final class AnalyticsManager {
    public interface Tracker {
        void trackScreen(String screen);

        void trackEvent(String description, Map<String, String> parameters);
    }

    private static AnalyticsManager instance;
    /**
     * A copy-on-write list lets trackers be added while onEvent is looping; each event goes to the
     * trackers present when its loop began.
     */
    public final List<Tracker> trackers = new CopyOnWriteArrayList<Tracker>();

    private AnalyticsManager() {
        // AnalyticsEvents reach trackers only after getInstance has been called once, since
        // registration happens here.
        EventBus.getDefault().register(this);
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void onEvent(AnalyticsEvent event) {
        for (Tracker tracker : trackers) {
            // A screen tag wins: the description and parameters of that event are not sent.
            if (event.mScreenTag != null) {
                tracker.trackScreen(event.mScreenTag);
            } else {
                tracker.trackEvent(event.mEventDescription, event.mParameters);
            }
        }
    }
}
