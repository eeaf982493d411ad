/*
 * Read-only view of an app configuration: plain fields, several of them nested blocks, are exposed
 * through getters that reach one or two levels into those blocks. Nothing in this class assigns
 * the fields, so each keeps its Java default (0, false or null) unless set from outside. Getters
 * for optional integration blocks return null or false when the block is absent. The other getters
 * dereference their block directly and need it to be present.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

public final class AppConfig {

    private int max_issue_request_size;
    private String forgotten_password_url;
    private boolean test_device;
    private boolean progressive_download;
    private LiveWindow live_window;
    private Sharing sharing;
    private int inclusive_issue_id;
    private SubscriptionApi subscription_api;
    private String issue_image_url_template;
    private String subscription_image_url_template;
    private Integrations integrations;

    private boolean isUpToDate = false;

    public final boolean isTestDevice() {
        return test_device;
    }

    public final int getMaxIssueRequestSize() {
        return max_issue_request_size;
    }

    /**
     * Returns the state string unchanged; isSubscriptionApiEnabled is the method that interprets
     * it.
     */
    public final String getSubscriptionApiState() {
        return subscription_api.state;
    }

    /**
     * Only the exact string "inactive" disables the API: "active" or any unrecognised value gives
     * true. A null state throws NullPointerException, because equals is called on it.
     */
    public final boolean isSubscriptionApiEnabled() {
        return !subscription_api.state.equals("inactive");
    }

    /**
     * The my-account-view getters go through subscription_api and then my_account_view, so both
     * must be non-null. The promotion getters likewise need subscription_api.promotion.
     */
    public final boolean isMyAccountViewInitialLaunch() {
        return subscription_api.my_account_view.initial_launch;
    }

    public final int getMyAccountViewWidth() {
        return subscription_api.my_account_view.width;
    }

    public final int getMyAccountViewHeight() {
        return subscription_api.my_account_view.height;
    }

    public final String getMyAccountViewUrl() {
        return subscription_api.my_account_view.url;
    }

    public final String getPromotionCode() {
        return subscription_api.promotion.code;
    }

    public final String getPromotionMessage() {
        return subscription_api.promotion.message;
    }

    public final String getIssueImageUrlTemplate() {
        return issue_image_url_template;
    }

    public final String getSubscriptionImageUrlTemplate() {
        return subscription_image_url_template;
    }

    /**
     * Returns null when the localytics block is missing. The sender id and push getters below have
     * no such check, so callers should first check that this key is non-null.
     */
    public final String getLocalyticsKey() {
        return integrations.localytics != null ? integrations.localytics.key : null;
    }

    public final String getLocalyticsSenderId() {
        return integrations.localytics.sender_id;
    }

    public final boolean getLocalyticsPushEnabled() {
        return integrations.localytics.enable_push;
    }

    /**
     * Like the Localytics key, this returns null without an omniture block, while the offline
     * reporting and tracking server getters assume the block exists.
     */
    public final String getOmnitureKey() {
        return integrations.omniture != null ? integrations.omniture.key : null;
    }

    public final boolean isOmnitureOfflineReportingEnabled() {
        return integrations.omniture.offline_reporting;
    }

    public final String getOmnitureTrackingServer() {
        return integrations.omniture.tracking_server;
    }

    public final String getFlurryKey() {
        return integrations.flurry != null ? integrations.flurry.key : null;
    }

    public final String getGoogleAnalyticsKey() {
        return integrations.google != null ? integrations.google.key : null;
    }

    /**
     * Counts as enabled as soon as the appboy block exists; its contents are not inspected.
     * isFiksuEnabled works the same way for fiksu.
     */
    public final boolean isAppBoyEnabled() {
        return integrations.appboy != null;
    }

    public final String getAppBoyKey() {
        return integrations.appboy != null ? integrations.appboy.key : null;
    }

    public final boolean isFiksuEnabled() {
        return integrations.fiksu != null;
    }

    /**
     * The three tapjoy getters read the block with no null fallback, unlike the analytics key
     * getters above.
     */
    public final String getTapjoyKey() {
        return integrations.tapjoy.key;
    }

    public final String getTapjoySecret() {
        return integrations.tapjoy.secret;
    }

    public final String getTapjoyActionId() {
        return integrations.tapjoy.zactionid;
    }

    /**
     * The live window and sharing getters read live_window and sharing directly, so those blocks
     * must be present before any of these methods is called.
     */
    public final int getLiveWindowHeight() {
        return live_window.height;
    }

    public final int getLiveWindowWidth() {
        return live_window.width;
    }

    public final String getLiveWindowUrl() {
        return live_window.url;
    }

    public final boolean showLiveWindowExternalBrowserButton() {
        return live_window.show_external_browser_button;
    }

    public final boolean isSharingEnabled() {
        return sharing.enabled;
    }

    public final boolean isPrintEnabled() {
        return sharing.print_enabled;
    }

    public final String getSharingUrl() {
        return sharing.url;
    }

    public final String getForgottenPasswordUrl() {
        return forgotten_password_url;
    }

    public final int getInclusiveIssueId() {
        return inclusive_issue_id;
    }

    public final boolean isProgressiveDownloadAllowed() {
        return progressive_download;
    }

}
