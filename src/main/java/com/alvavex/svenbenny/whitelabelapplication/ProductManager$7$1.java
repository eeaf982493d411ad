package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.ImageUrlBuilder;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.ArrayList;
import java.util.List;

final class ProductManager$7$1 implements Runnable {
    final ProductManager$7 callback;
    final List subscriptions;

    ProductManager$7$1(final ProductManager$7 callback, final List subscriptions) {
        this.callback = callback;
        this.subscriptions = subscriptions;
    }

    @Override
    public final void run() {
        // The config must be loaded as well, because the subscription image URL template comes
        // from appConfig.
        if (this.callback.manager.reloadPending && this.callback.manager.context != null && this.callback.manager.servicePlus.service.configLoaded) {
            final ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(this.subscriptions.size());
            final Library library = this.callback.manager.servicePlus.service.library;
            if (library == null) {
                DebugLog.error(ProductManager.TAG,
                        "Library is null when receiving subscriptions from backend");
                return;
            }
            final List<Long> activeSubscriptionProducts = library.getActiveSubscriptionProducts();
            final String subscriptionImageUrlTemplate = this.callback.manager.servicePlus.service.appConfig.getSubscriptionImageUrlTemplate();
            for (final ServicePlusSubscription servicePlusSubscription : (List<ServicePlusSubscription>) this.subscriptions) {
                final ProductInfo productInfo = new ProductInfo(this.callback.manager.context);
                productInfo.applySubscription(servicePlusSubscription);
                productInfo.coverUrl = ImageUrlBuilder.build(subscriptionImageUrlTemplate, productInfo.id, false);
                // Subscriptions that are already active are kept out of the issues grid.
                if (activeSubscriptionProducts != null && activeSubscriptionProducts.contains(productInfo.id)) {
                    productInfo.displayInIssuesGrid = false;
                }
                this.callback.manager.products.addProduct(productInfo);
                list.add(productInfo);
            }
            // Every subscription is queried for store details, unlike issues, which need a product
            // identifier first.
            WhiteLabelManager.getInstance().queryProductDetails(list, new ProductManager$7$1$1(this));
            this.callback.manager.products.notifyProductsChanged();
        }
    }
}
