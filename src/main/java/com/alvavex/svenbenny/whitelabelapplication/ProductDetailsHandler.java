/*
 * Turns a store's product-details reply into a result for a ProductDetailsListener, keyed by each
 * product's numeric id. The constructor indexes the requested products by store identifier.
 * onProductDetails then takes one of three paths. A missing listener is logged. Status 2 sends the
 * same request records back through the billing client with this handler as the callback again.
 * Any other status maps each returned record to its product and passes the translated code to the
 * listener. The static code translation is shared with PurchaseHandler.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.store.BillingProductDetailsListener;
import com.alvavex.svenbenny.store.ProductDetailsRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class ProductDetailsHandler implements BillingProductDetailsListener {

    /**
     * Supplies the log tag and the billing client used for a retry.
     */
    final WhiteLabelManager owner;
    ProductDetailsListener listener;
    /**
     * Built once in the constructor; if two products share a store identifier, the one added later
     * wins.
     */
    Map<String, ProductInfo> productsByStoreId;
    /**
     * The request records from the first call, kept so a retry resends exactly the same list.
     */
    Collection<IssueRecord> details;

    public ProductDetailsHandler(
            WhiteLabelManager owner,
            ProductDetailsListener listener,
            Collection<ProductInfo> products,
            Collection<IssueRecord> details) {
        this.owner = owner;
        this.listener = listener;
        productsByStoreId = new HashMap<>();
        for (ProductInfo p : products) {
            productsByStoreId.put(p.productIdentifier, p);
        }
        this.details = details;
    }

    @Override
    public final void onProductDetails(int responseCode, Collection<IssueRecord> records) {
        if (listener == null) {
            DebugLog.e(owner.TAG, "ProductDetails is complete but has no listener.");
        } else if (responseCode == 2) {
            // Retry the request, or queue it while another call is running
            BillingClient client = owner.billingClient;
            // When billing is disabled nothing is resent or queued, and the listener is not called
            // for this reply.
            if (BillingClient.billingEnabled) {
                // A non-null static listener means another details call is still in flight, so
                // this request waits in the client's pending queue instead.
                if (BillingClient.productDetailsListener == null) {
                    client.fetchProductDetails(details, this);
                } else {
                    BillingClient.info(BillingClient.TAG, "Adding product details call to queue");
                    client.pendingQueue.add(new ProductDetailsRequest(client, details, this));
                }
            }
        } else {
            android.support.v4.util.LongSparseArray<IssueRecord> detailsMap = new android.support.v4.util.LongSparseArray<>();
            // A null record collection still reaches the listener, as an empty map.
            if (records != null) {
                for (IssueRecord d : records) {
                    ProductInfo product = productsByStoreId.get(d.sku);
                    // Records whose sku matches no requested product are dropped, so the map can
                    // hold fewer entries than the store returned.
                    if (product != null) {
                        detailsMap.put(product.id, d);
                    }
                }
            }
            listener.onResult(responseCodeFromBillingStatus(responseCode), detailsMap);
        }
    }

    // Maps a billing status to the result code passed to listeners
    static int responseCodeFromBillingStatus(int billingStatus) {
        int responseCode;
        // For example, status 0 becomes 1 and 1001 becomes 6; any unlisted status, including 1 and
        // 2, becomes -1.
        switch (billingStatus) {
            case 0:
                responseCode = 1;
                break;
            case 3:
                responseCode = 5;
                break;
            case 4:
                responseCode = 2;
                break;
            case 5:
                responseCode = 3;
                break;
            case 6:
                responseCode = 4;
                break;
            case 1001:
                responseCode = 6;
                break;
            default:
                responseCode = -1;
                break;
        }
        return responseCode;
    }
}
