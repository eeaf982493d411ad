package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

/**
 * Receives the app config, or null when it could not be fetched.
 */
public interface AppConfigListener {
    /**
     * config may be null, so check before use.
     */
    void onAppConfig(AppConfig config);
}
