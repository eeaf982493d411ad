/*
 * Receives the store's response code for one purchase attempt.
 */
package com.alvavex.svenbenny.store;

public interface BillingPurchaseListener {

    void onPurchaseResult(int responseCode);
}
