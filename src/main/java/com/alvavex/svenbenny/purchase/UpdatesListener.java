package com.alvavex.svenbenny.purchase;

import com.alvavex.svenbenny.serviceplus.TaskListener;

/**
 * Tells the notifier's listener whether the update call went through (0) or failed (1).
 */
final class UpdatesListener implements TaskListener {
    final PurchaseNotifier notifier;

    UpdatesListener(PurchaseNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void onSuccess() {
        this.notifier.listener.onPurchaseUpdatesError(0);
    }

    @Override
    public final void onFailure() {
        this.notifier.listener.onPurchaseUpdatesError(1);
    }
}
