/*
 * Holds one issue's data, read through getters, plus two flags, entitlement and up-to-date, that
 * start false and are the only values this class lets callers change.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ServicePlusIssue {

    private long id;
    private String title;
    private String description;
    private String released_at;
    private String content_url;
    private int mib_id;
    private ArrayList<String> preview_images;
    private String additional_file_url;
    private HashMap<String, String> product_identifiers;
    private String image_width;
    private String image_height;

    private boolean isUpToDate = false;

    private boolean isEntitled = false;

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getReleaseDate() {
        return released_at;
    }

    public final String getContentUrl() {
        return content_url;
    }

    public final int getMibId() {
        return mib_id;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it alter this issue.
     */
    public final List<String> getPreviewImages() {
        return preview_images;
    }

    public final String getAdditionalFileUrl() {
        return additional_file_url;
    }

    /**
     * Looks up the identifier stored under the brand key. Returns null when no entry exists, and
     * throws NullPointerException if the map itself was never set.
     */
    public final String getProductIdentifier(String brand) {
        return product_identifiers.get(brand);
    }

    /**
     * Width and height are kept as strings, so callers must parse them before doing any
     * arithmetic.
     */
    public final String getImageWidth() {
        return image_width;
    }

    public final String getImageHeight() {
        return image_height;
    }

    public final boolean isEntitled() {
        return isEntitled;
    }

    public final void setEntitled(boolean val) {
        isEntitled = val;
    }

    public final boolean isUpToDate() {
        return isUpToDate;
    }

    public final void setUpToDate(boolean val) {
        isUpToDate = val;
    }
}
