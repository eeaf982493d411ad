package com.alvavex.svenbenny.purchase;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.alvavex.svenbenny.serviceplus.ResultCallback;

/**
 * Reports the server's answer to an Amazon issue or subscription purchase: 0 on success, 1 on failure.
 */
final class EntitlementListener implements ResultCallback {
    /**
     * The listener is handed the notifier rather than its listener, so it reads whichever listener
     * the notifier holds when the answer arrives.
     */
    final PurchaseNotifier notifier;
    final PurchaseResponse response;

    EntitlementListener(PurchaseNotifier notifier, PurchaseResponse response) {
        this.notifier = notifier;
        this.response = response;
    }

    @Override
    public final void onSuccess() {
        // Success also goes through onPurchaseError, with code 0.
        notifier.listener.onPurchaseError(0, response.getReceipt().getSku());
    }

    @Override
    public final void onFailure() {
        notifier.listener.onPurchaseError(1, response.getReceipt().getSku());
    }
}
