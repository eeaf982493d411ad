package com.alvavex.svenbenny.serviceplus.pojos;

/**
 * Subscription API settings of the app config; fields read directly by AppConfig.
 */
class SubscriptionApi {
    /**
     * Field names follow the config's keys. The nested classes mirror its nested blocks.
     */
    public String state;
    public MyAccountView my_account_view;
    public Promotion promotion;

    static class MyAccountView {
        public boolean initial_launch;
        public int width;
        public int height;
        public String url;
    }

    static class Promotion {
        public String code;
        public String message;
    }
}
