/*
 * Stand-in for Crashlytics' core (com.crashlytics.android.core), which no registry serves: only the
 * members the app calls. The custom keys are kept in memory; nothing is sent anywhere.
 */
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

public class CrashlyticsCore {
    private static final CrashlyticsCore instance = new CrashlyticsCore();

    public final Map<String, String> keys = new HashMap<String, String>();

    public static CrashlyticsCore getInstance() {
        return instance;
    }

    public void setString(String key, String value) {
        keys.put(key, value);
    }
}
