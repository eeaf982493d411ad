/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android), which no registry serves as a plain
 * jar: only the members the app calls. Logged events are kept in memory; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    public static String apiKey;
    public static final List<String> events = new ArrayList<String>();

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void logEvent(String eventId) {
        events.add(eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId + " " + parameters);
    }
}
