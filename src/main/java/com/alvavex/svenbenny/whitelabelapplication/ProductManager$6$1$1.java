package com.alvavex.svenbenny.whitelabelapplication;

import android.support.v4.g.b_2;
import android.support.v4.g.e_2;

import com.alvavex.svenbenny.billing.IssueRecord;

final class ProductManager$6$1$1 implements ProductDetailsListener {
    final ProductManager$6$1 task;

    ProductManager$6$1$1(ProductManager$6$1 task) {
        this.task = task;
    }

    @Override
    public final void onResult(final int responseCode, final e_2<IssueRecord> sparseArray) {
        // Only response code 1 with a non-empty result updates products; anything else leaves them
        // untouched.
        if (responseCode == 1) {
            if (sparseArray != null) {
                if (sparseArray.b() != 0) {
                    for (final ProductInfo productInfo : this.task.callback.manager.products) {
                        // This pass handles every product that is not of type 1; subscriptions are
                        // handled by their own listener.
                        if (productInfo.type != 1) {
                            final long id = productInfo.id;
                            // Pending changes in the sparse array are applied before its key
                            // arrays are searched directly.
                            if (sparseArray.a) {
                                sparseArray.a();
                            }
                            // Only ids contained in the result are applied.
                            if (b_2.a(sparseArray.b, sparseArray.c, id) < 0) {
                                continue;
                            }
                            productInfo.applyIssueRecord(sparseArray.a(id));
                        }
                    }
                }
            }
        }
    }
}
