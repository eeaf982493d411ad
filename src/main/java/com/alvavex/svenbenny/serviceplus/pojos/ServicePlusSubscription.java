/*
 * Holds one subscription's data and the ids of the issues it contains. An up-to-date flag, false
 * at start, is the only value callers can set.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ServicePlusSubscription {

    private long id;
    private String title;
    private String description;
    private HashMap<String, String> product_identifiers;
    private boolean available;
    private boolean display_in_issues_grid;
    private ArrayList<String> secondary_images;
    private String image_width;
    private String image_height;
    // Ids of the issues in this subscription.
    private ArrayList<Long> issues;

    private boolean isUpToDate = false;

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Same lookup as for issues: the brand key selects the identifier, giving null if absent and
     * throwing NullPointerException if the map was never set.
     */
    public final String getProductIdentifier(String brand) {
        return product_identifiers.get(brand);
    }

    public final boolean isAvailable() {
        return available;
    }

    public final boolean displayInIssuesGrid() {
        return display_in_issues_grid;
    }

    /**
     * Returns the backing list, not a copy. getIssues likewise exposes the mutable ArrayList, so
     * callers that add or remove ids change this subscription.
     */
    public final List<String> getSecondaryImages() {
        return secondary_images;
    }

    public final String getImageWidth() {
        return image_width;
    }

    public final String getImageHeight() {
        return image_height;
    }

    public final ArrayList<Long> getIssues() {
        return issues;
    }

    public final boolean isUpToDate() {
        return isUpToDate;
    }

    public final void setUpToDate(boolean val) {
        isUpToDate = val;
    }
}
