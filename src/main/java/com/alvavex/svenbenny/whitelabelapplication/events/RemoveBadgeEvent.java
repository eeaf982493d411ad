package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * The "new" badge of a product was cleared.
 */
public class RemoveBadgeEvent {
    /**
     * The product whose badge was cleared.
     */
    public ProductInfo product;
}
