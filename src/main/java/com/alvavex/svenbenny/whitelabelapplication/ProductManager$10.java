package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;

final class ProductManager$10 implements PurchaseCallback {
    final ProductManager manager;

    ProductManager$10(final ProductManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPurchaseComplete(final int i, final ProductInfo productInfo) {
        DebugLog.info(ProductManager.TAG, "onPurchaseComplete: " + i + " sku: "
                + productInfo.productIdentifier);
        de.greenrobot.event.EventBus.getDefault().post(new ProductPurchasedEvent(i, productInfo));
        // A result code of 5 triggers a restore of purchases after the event has been posted.
        if (i == 5) {
            WhiteLabelManager.getInstance().restorePurchases();
        }
    }
}
