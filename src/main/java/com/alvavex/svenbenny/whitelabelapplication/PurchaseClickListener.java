/*
 * Click listener that clears the product's badge, then posts a PurchaseProductEvent asking for the
 * product to be bought.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

import de.greenrobot.event.EventBus;

public final class PurchaseClickListener extends ProductActionListener {

    public PurchaseClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @Override
    public final void onClick(View view) {
        // Runs before the post, so the badge is cleared whatever the purchase then does.
        ProductActions.updateView(this.product, this.view);
        EventBus.getDefault().post(new PurchaseProductEvent(this.product));
    }
}
