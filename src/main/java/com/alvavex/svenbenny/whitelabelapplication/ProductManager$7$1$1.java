package com.alvavex.svenbenny.whitelabelapplication;

import android.support.v4.util.LongSparseArray;

import com.alvavex.svenbenny.billing.IssueRecord;

final class ProductManager$7$1$1 implements ProductDetailsListener {
    final ProductManager$7$1 task;

    ProductManager$7$1$1(final ProductManager$7$1 task) {
        this.task = task;
    }

    @Override
    public final void onResult(final int responseCode, final LongSparseArray<IssueRecord> sparseArray) {
        if (responseCode == 1) {
            if (sparseArray != null) {
                if (sparseArray.size() != 0) {
                    for (final ProductInfo productInfo : this.task.callback.manager.products) {
                        // Only type 1 products are updated here; the id is looked up directly and
                        // ids missing from the result are skipped.
                        if (productInfo.type != 1) {
                            continue;
                        }
                        final IssueRecord productRecordById = sparseArray.get(productInfo.id);
                        if (productRecordById == null) {
                            continue;
                        }
                        productInfo.applyIssueRecord(productRecordById);
                    }
                }
            }
        }
    }
}
