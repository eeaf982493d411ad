package com.alvavex.svenbenny.serviceplus.pojos;

/**
 * Third-party integration keys of the app config; a block that is present counts as enabled.
 */
class Integrations {
    /**
     * Field names follow the config's keys, so renaming one stops it being read.
     */
    public Localytics localytics;
    public Omniture omniture;
    public Key flurry;
    public Key google;
    public Key appboy;
    public Fiksu fiksu;
    public Tapjoy tapjoy;

    static class Key {
        public String key;
    }

    static class Omniture {
        public String key;
        public boolean offline_reporting;
        public String tracking_server;
    }

    /**
     * The block has no fields, because only its presence counts.
     */
    static class Fiksu {
    }

    static class Tapjoy {
        public String key;
        public String secret;
        public String zactionid;
    }
}
