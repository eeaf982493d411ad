/*
 * Forwards a store purchase result for one product to a PurchaseCallback, translating the billing
 * status with the same table ProductDetailsHandler uses. When the callback is null, the product is
 * logged instead.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.store.BillingPurchaseListener;

final class PurchaseHandler implements BillingPurchaseListener {

    final WhiteLabelManager owner;
    ProductInfo product;
    PurchaseCallback listener;

    public PurchaseHandler(WhiteLabelManager owner, ProductInfo product, PurchaseCallback listener) {
        this.owner = owner;
        this.product = product;
        this.listener = listener;
    }

    @Override
    public final void onPurchaseResult(int responseCode) {
        if (listener == null) {
            DebugLog.e(owner.TAG, "Purchase is complete but has no listener. product: " + product);
        } else {
            // The listener gets the product this handler was built with, because the store reply
            // carries only a status code.
            listener.onPurchaseComplete(ProductDetailsHandler.responseCodeFromBillingStatus(responseCode), product);
        }
    }
}
