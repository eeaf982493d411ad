/*
 * Stand-in for Adobe (Omniture) AppMeasurement (com.adobe.adms.measurement), which no registry
 * serves: only the members the app calls. Tracked states and events are kept in memory; nothing is
 * sent anywhere.
 */
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class ADMS_Measurement {
    private static final ADMS_Measurement instance = new ADMS_Measurement();

    public String reportSuiteIds;
    public String trackingServer;
    public final List<String> hits = new ArrayList<String>();

    public static ADMS_Measurement sharedInstance(Context context) {
        return instance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
    }

    public void trackAppState(String state, Hashtable<String, Object> contextData) {
        hits.add(state + " " + contextData);
    }

    public void trackEvents(String events, Hashtable<String, Object> contextData) {
        hits.add(events + " " + contextData);
    }
}
