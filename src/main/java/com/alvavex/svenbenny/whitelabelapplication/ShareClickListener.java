/*
 * Handles a tap on a product's share action by wrapping the product's share intent in a chooser
 * titled with the share-with string and starting it.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Intent;
import android.view.View;

import football.tribune.R;

public final class ShareClickListener extends ProductActionListener {

    public ShareClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @Override
    public final void onClick(View view) {
        Intent share = Intent.createChooser(this.product.buildShareIntent(view.getContext()), view.getResources().getString(R.string.shareactionprovider_share_with_application));
        view.getContext().startActivity(share);
    }
}
