package com.alvavex.svenbenny.purchase;

import com.alvavex.svenbenny.serviceplus.TaskListener;

/**
 * Tells the notifier's listener when the update call starts (0) and finishes (1).
 */
final class UpdatesListener implements TaskListener {
    final PurchaseNotifier notifier;

    UpdatesListener(PurchaseNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void onStart() {
        this.notifier.listener.onPurchaseUpdatesError(0);
    }

    @Override
    public final void onFinish() {
        this.notifier.listener.onPurchaseUpdatesError(1);
    }
}
