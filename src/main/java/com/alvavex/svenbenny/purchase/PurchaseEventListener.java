package com.alvavex.svenbenny.purchase;

/**
 * Receives purchase results: code 0 is success, any other code a failure.
 */
public interface PurchaseEventListener {
    /**
     * sku names the product the result belongs to.
     */
    void onPurchaseError(int errorCode, String sku);

    /**
     * A result for purchase updates, which carries no sku.
     */
    void onPurchaseUpdatesError(int errorCode);
}
