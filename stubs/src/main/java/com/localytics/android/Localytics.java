/*
 * Stand-in for the Localytics SDK (com.localytics.android), which no registry serves: only the
 * members the app calls. Tagged screens and events and the push sender id are kept in memory;
 * nothing is sent anywhere.
 */
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Localytics {
    public static String appKey;
    public static String pushSenderId;
    public static final List<String> tags = new ArrayList<String>();

    public static void integrate(Context context, String key) {
        appKey = key;
    }

    public static void registerPush(String senderId) {
        pushSenderId = senderId;
    }

    public static void tagScreen(String screen) {
        tags.add(screen);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        tags.add(event + " " + attributes);
    }
}
