package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.RemoveBadgeEvent;

import de.greenrobot.event.EventBus;

/**
 * What every action on a product does first: a shown "new" badge is hidden and reported as seen.
 */
final class ProductActions {

    private ProductActions() {
    }

    static void updateView(ProductInfo product, View badgeFrame) {
        // Only a visible badge posts an event, so each badge is reported once.
        if (badgeFrame != null && badgeFrame.getVisibility() == View.VISIBLE) {
            badgeFrame.setVisibility(View.GONE);
            RemoveBadgeEvent event = new RemoveBadgeEvent();
            event.product = product;
            EventBus.getDefault().post(event);
        }
    }
}
