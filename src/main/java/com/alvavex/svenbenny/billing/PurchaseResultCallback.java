package com.alvavex.svenbenny.billing;

import java.util.Collection;

/**
 * Receives what a PurchaseService reports; code 0 is success.
 */
public interface PurchaseResultCallback {

    /** The result of initialize. */
    void onResult(int code);

    /** The result of a purchase of the record. */
    void onResult(int code, IssueRecord record);

    /** The result of restorePurchases; changed tells whether owned purchases were sent on. */
    void onResult(int code, boolean changed);

    /** The answer to requestItemData: the records the store knows, with their prices. */
    void onResult(int code, Collection<IssueRecord> records);
}
