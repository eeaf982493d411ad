/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the answers of PurchasingManager on the main thread. */
public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }
}
