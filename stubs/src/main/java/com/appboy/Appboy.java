/*
 * Stand-in for the Appboy Android SDK (com.appboy, 1.x), which no registry serves: only the members
 * the app calls. It keeps the push token, the session and the logged events in memory; nothing is
 * sent anywhere.
 */
package com.appboy;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Appboy {
    private static Appboy instance;

    public String registrationId;
    public Activity sessionActivity;
    public final List<String> events = new ArrayList<String>();
    public final List<String> feedback = new ArrayList<String>();

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void registerAppboyGcmMessages(String registrationId) {
        this.registrationId = registrationId;
    }

    /** True when a new session was opened. */
    public boolean openSession(Activity activity) {
        boolean opened = sessionActivity == null;
        sessionActivity = activity;
        return opened;
    }

    public boolean closeSession(Activity activity) {
        if (sessionActivity != activity) {
            return false;
        }
        sessionActivity = null;
        return true;
    }

    /** No server: there are never slide-ups to fetch. */
    public void requestSlideupRefresh() {
    }

    public boolean logCustomEvent(String eventName) {
        return events.add(eventName);
    }

    public boolean logPurchase(String productId, String currencyCode, BigDecimal price) {
        return events.add("purchase " + productId + " " + price + " " + currencyCode);
    }

    public boolean submitFeedback(String replyToEmail, String message, boolean isReportingABug) {
        return feedback.add(message);
    }
}
