package com.alvavex.svenbenny.whitelabelapplication;

import android.support.v4.util.LongSparseArray;

import com.alvavex.svenbenny.billing.IssueRecord;

final class ProductManager$6$1$1 implements ProductDetailsListener {
    final ProductManager$6$1 task;

    ProductManager$6$1$1(ProductManager$6$1 task) {
        this.task = task;
    }

    @Override
    public final void onResult(final int responseCode, final LongSparseArray<IssueRecord> sparseArray) {
        // Only response code 1 with a non-empty result updates products; anything else leaves them
        // untouched.
        if (responseCode == 1) {
            if (sparseArray != null) {
                if (sparseArray.size() != 0) {
                    for (final ProductInfo productInfo : this.task.callback.manager.products) {
                        // This pass handles every product that is not of type 1; subscriptions are
                        // handled by their own listener.
                        if (productInfo.type != 1) {
                            final long id = productInfo.id;
                            // Only ids contained in the result are applied.
                            if (sparseArray.indexOfKey(id) < 0) {
                                continue;
                            }
                            productInfo.applyIssueRecord(sparseArray.get(id));
                        }
                    }
                }
            }
        }
    }
}
