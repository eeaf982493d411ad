package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * Asks for a product to be bought.
 */
public class PurchaseProductEvent {
    public final ProductInfo mProduct;

    public PurchaseProductEvent(ProductInfo product) {
        // The product the user chose to buy.
        mProduct = product;
    }
}
