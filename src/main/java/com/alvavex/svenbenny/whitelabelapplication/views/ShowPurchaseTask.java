/*
 * Puts the tile into its purchase layout, where only the purchase button shows, styled by whether
 * the product has a price.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import football.tribune.R;

final class ShowPurchaseTask implements Runnable {
    final ProductItemView2 view;

    ShowPurchaseTask(ProductItemView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Every control is hidden first, the purchase button included, so nothing from an earlier
        // state is left showing. The purchase button is shown again below.
        ProductItemView2.setViewVisibility(view.purchaseButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadTextView, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadButton, View.GONE);
        ProductItemView2.setViewVisibility(view.readButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadCancelButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadProgress, View.GONE);

        // Zeroing both progress values means a later download starts from an empty bar.
        if (view.downloadProgress != null) {
            view.downloadProgress.setProgress(0);
            view.downloadProgress.setSecondaryProgress(0);
        }

        ProductItemView2.setViewVisibility(view.purchaseButton, View.VISIBLE);
        String price = view.product.price;
        // A non-null price becomes the label and the button is enabled in brand colours. A null
        // price leaves it blank, disabled and grey, the same look onFinishInflate sets.
        if (price != null) {
            view.purchaseButton.setText(price);
            view.purchaseButton.setBackgroundColor(view.getResources().getColor(R.color.brand_color));
            view.purchaseButton.setTextColor(view.getResources().getColor(R.color.brand_text_color));
            view.purchaseButton.setEnabled(true);
        } else {
            view.purchaseButton.setText(null);
            view.purchaseButton.setEnabled(false);
            view.purchaseButton.setBackgroundColor(view.getResources().getColor(R.color.solid_grey_40));
            view.purchaseButton.setTextColor(view.getResources().getColor(R.color.brand_text_color_dimmed));
        }

        ProductItemView2.setViewVisibility(view.tapToRead, View.GONE);
    }
}
