package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/**
 * The end of a purchase: the result code (1 bought) and the product.
 */
public class ProductPurchasedEvent {
    /**
     * Uses the same codes as PurchaseCallback.
     */
    public final int mResult;
    public final ProductInfo mProduct;

    public ProductPurchasedEvent(int result, ProductInfo product) {
        mResult = result;
        mProduct = product;
    }
}
