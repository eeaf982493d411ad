package com.alvavex.svenbenny.serviceplus.pojos;

/**
 * Live window settings of the app config; fields read directly by AppConfig.
 */
class LiveWindow {
    /**
     * Field names follow the config's keys.
     */
    public int height;
    public int width;
    public String url;
    public boolean show_external_browser_button;
}
