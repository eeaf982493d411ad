/*
 * Shows the download-issue layout: hides the status text and the purchase, cancel, progress, read
 * and tap-to-read controls, and stops the cover image's fade.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;
import android.view.animation.Animation;

import football.tribune.R;

final class ShowDownloadIssueTask implements Runnable {
    final ProductItemView2 view;

    ShowDownloadIssueTask(ProductItemView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        ProductItemView2.setViewVisibility(view.downloadTextView, View.GONE);
        ProductItemView2.setViewVisibility(view.purchaseButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadCancelButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadProgress, View.GONE);
        ProductItemView2.setViewVisibility(view.readButton, View.GONE);

        // Product type 1 leaves the download button INVISIBLE, so it keeps its layout space. Every
        // other type gets the store_download_issue_button label and a visible button.
        if (view.product.type != 1) {
            view.downloadButton.setText(R.string.store_download_issue_button);
            ProductItemView2.setViewVisibility(view.downloadButton, View.VISIBLE);
        } else {
            ProductItemView2.setViewVisibility(view.downloadButton, View.INVISIBLE);
        }

        ProductItemView2.setViewVisibility(view.tapToRead, View.GONE);

        // Cancelling and clearing the animation ends the downloading pulse; clearing it also lets
        // a later downloading state start a new one.
        if (view.image != null) {
            Animation animation = view.image.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            view.image.setAnimation(null);
        }
    }
}
