package com.alvavex.svenbenny.serviceplus.pojos;

/**
 * Sharing settings of the app config; fields read directly by AppConfig.
 */
class Sharing {
    /**
     * Field names follow the config's keys.
     */
    public boolean enabled;
    public boolean print_enabled;
    public String url;
}
