package com.alvavex.svenbenny.store;

import com.alvavex.svenbenny.billing.IssueRecord;

import java.util.Collection;

public interface BillingProductDetailsListener {

    /**
     * The store's status and the records it knows; the records may be null.
     */
    void onProductDetails(int responseCode, Collection<IssueRecord> records);
}
