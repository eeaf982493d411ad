package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.SubscriptionListener;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

final class ProductManager$8 implements SubscriptionListener {
    final ProductManager manager;

    ProductManager$8(final ProductManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSubscriptionsFailed() {
        DebugLog.info(ProductManager.TAG, "Unable to verify owned subscriptions.");
    }

    @Override
    public final void onSubscriptionsLoaded(final List<ServicePlusSubscription> list) {
        // The ownership checks run on the manager's executor instead of the calling thread.
        this.manager.executor.execute(new ProductManager$8$1(this, list));
    }
}
