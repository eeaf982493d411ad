/*
 * Click listener that clears the product's badge, then posts a SubscriptionPopupEvent.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

import de.greenrobot.event.EventBus;

/**
 * Opens the subscriptions dialog.
 */
public final class SubscribeClickListener extends ProductActionListener {

    public SubscribeClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @Override
    public final void onClick(View view) {
        ProductActions.updateView(this.product, this.view);
        // The event carries no product, so the tapped product matters here only for its badge.
        EventBus.getDefault().post(new SubscriptionPopupEvent());
    }
}
