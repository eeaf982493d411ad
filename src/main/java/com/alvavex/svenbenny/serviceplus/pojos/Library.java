package com.alvavex.svenbenny.serviceplus.pojos;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's library as sent by the service: the issues and subscription products on offer, the
 * user's entitlements, expired products with their expiry dates, banners and featured content.
 */
public final class Library {

    /**
     * Names follow the service's keys. With no setters, the fields are filled only from the
     * response.
     */
    private List<Long> available_issues;
    private List<Long> entitlements;
    private List<ExpiredProduct> expired_products;
    private List<Long> available_subscription_products;
    private List<Long> active_subscription_products;
    private FeaturedContent featured_content;
    private List<Banner> banners;
    /**
     * A primitive, so it is 0 when never set.
     */
    private int banner_display_time;

    static class ExpiredProduct {
        long id;
        /**
         * UTC, e.g. 2024-01-31T12:00:00Z.
         */
        String expiry_date;
    }

    static class FeaturedContent {
        /**
         * "issue" or "subscription".
         */
        String type;
        long id;
    }

    public final List<Long> getAvailableIssues() {
        return available_issues;
    }

    public final List<Long> getEntitlements() {
        return entitlements;
    }

    /**
     * The ids of the expired products, or null when the service sent none.
     */
    public final List<Long> getExpiredProducts() {
        if (expired_products == null) return null;
        // A new list on each call, in the service's order. Changing it leaves the library
        // unchanged.
        List<Long> ids = new ArrayList<>(expired_products.size());
        for (ExpiredProduct product : expired_products) {
            ids.add(product.id);
        }
        return ids;
    }

    /**
     * Call only when getExpiredProducts is non-null. With duplicate ids the first match wins, and
     * an unknown id gives null.
     */
    public final String getExpiredProductExpiryDate(long id) {
        for (ExpiredProduct product : expired_products) {
            if (product.id == id) return product.expiry_date;
        }
        return null;
    }

    public final List<Long> getAvailableSubscriptionProducts() {
        return available_subscription_products;
    }

    public final List<Long> getActiveSubscriptionProducts() {
        return active_subscription_products;
    }

    public final boolean hasFeaturedContent() {
        return featured_content != null;
    }

    /**
     * Call only after hasFeaturedContent returns true.
     */
    public final String getFeaturedContentType() {
        return featured_content.type;
    }

    /**
     * Call only after hasFeaturedContent returns true.
     */
    public final long getFeaturedContentId() {
        return featured_content.id;
    }

    public final List<Banner> getBanners() {
        return banners;
    }

    public final int getBannerDisplayTime() {
        return banner_display_time;
    }
}
