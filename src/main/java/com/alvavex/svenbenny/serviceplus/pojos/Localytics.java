package com.alvavex.svenbenny.serviceplus.pojos;

/**
 * Localytics settings of the app config.
 */
class Localytics {
    /**
     * Fields read directly by AppConfig.
     */
    public String key;
    public String sender_id;
    public boolean enable_push;

    /**
     * Private so only reflection-based deserialization creates instances.
     */
    private Localytics() {}
}
