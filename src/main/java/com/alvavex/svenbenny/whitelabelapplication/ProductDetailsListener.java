/*
 * Callback that receives a translated result code and store details keyed by product id.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.IssueRecord;

public interface ProductDetailsListener {

    void onResult(int responseCode, android.support.v4.util.LongSparseArray<IssueRecord> details);
}
