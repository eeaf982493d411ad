package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Asks the issues screen to open the preview of a product, alone or among the others of its tab.
 */
public class IssuePreviewEvent {
    public ProductInfo mProduct;
    /**
     * Defaults to false, which opens the preview among the others of the tab.
     */
    public boolean mOnlyThisProduct;
}
