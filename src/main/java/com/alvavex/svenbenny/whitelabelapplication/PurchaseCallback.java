package com.alvavex.svenbenny.whitelabelapplication;

/**
 * The end of a purchase: 1 bought, 5 restore needed, 99 no billing, else a mapped store status.
 */
public interface PurchaseCallback {

    /**
     * product is the one bought or attempted.
     */
    void onPurchaseComplete(int resultCode, ProductInfo product);
}
