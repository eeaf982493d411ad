package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.Iterator;
import java.util.List;

final class ProductManager$8$1 implements Runnable {
    final ProductManager$8 listener;
    final List subscriptions;

    ProductManager$8$1(final ProductManager$8 listener, final List subscriptions) {
        this.listener = listener;
        this.subscriptions = subscriptions;
    }

    @Override
    public final void run() {
        // A null or empty list does nothing, and so do results that arrive after the service has
        // disconnected.
        if (this.listener.manager.reloadPending && this.subscriptions != null && !this.subscriptions.isEmpty()) {
            // This is true once any subscription was deleted; the library is then reloaded a
            // single time after the loop.
            boolean service = false;
            final Iterator iterator = this.subscriptions.iterator();
            while (iterator.hasNext()) {
                final IssueRecord issueRecord = new IssueRecord(((ServicePlusSubscription) iterator.next()).getProductIdentifier(WhiteLabelManager.storeName(WhiteLabelManager.getInstance().storeType)),
                        1);
                try {
                    // Subscriptions that cannot be confirmed as owned are removed.
                    if (WhiteLabelManager.getInstance().isBillingAvailable() && BillingClient.isOwned(issueRecord)) {
                        continue;
                    }
                    if (this.listener.manager.servicePlus.service.deleteGoogleProduct(issueRecord.productId)) {
                        service = true;
                    } else {
                        DebugLog.error(ProductManager.TAG, "Unable to remove invalid google subscription.");
                    }
                } catch (UnsupportedOperationException ex) {
                    DebugLog.logException(ProductManager.TAG, "Unable to check if product is owned", ex);
                }
            }
            if (service) {
                this.listener.manager.servicePlus.service.loadLibrary(this.listener.manager.libraryListener, false);
            }
        }
    }
}
