/*
 * Holds the arguments of one product details call so that it can run later as a Runnable, which
 * passes the same records and listener to BillingClient.fetchProductDetails.
 */
package com.alvavex.svenbenny.store;

import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.billing.IssueRecord;

import java.util.Collection;

/**
 * A product details call waiting in BillingClient.pendingQueue until the running one has answered.
 */
public final class ProductDetailsRequest implements Runnable {
    final BillingClient client;
    final Collection<IssueRecord> records;
    final BillingProductDetailsListener listener;

    public ProductDetailsRequest(BillingClient client, Collection<IssueRecord> records, BillingProductDetailsListener listener) {
        this.client = client;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener given at construction hears the answer; nothing is asked until run is
        // called.
        client.fetchProductDetails(records, listener);
    }
}
