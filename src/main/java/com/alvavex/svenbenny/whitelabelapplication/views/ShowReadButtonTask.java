/*
 * Shows the read layout: every download and purchase control and the tap-to-read view are hidden,
 * and only the read button is visible.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;
import android.view.animation.Animation;

final class ShowReadButtonTask implements Runnable {
    final ProductItemView2 view;

    ShowReadButtonTask(ProductItemView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        ProductItemView2.setViewVisibility(view.downloadTextView, View.GONE);
        ProductItemView2.setViewVisibility(view.purchaseButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadCancelButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadProgress, View.GONE);
        ProductItemView2.setViewVisibility(view.readButton, View.VISIBLE);

        ProductItemView2.setViewVisibility(view.tapToRead, View.GONE);

        // Cancelling stops the pulse from ShowDownloadingTask or ProgressUpdateTask. Clearing it
        // matters because those tasks start a new pulse only when getAnimation returns null.
        if (view.image != null) {
            Animation animation = view.image.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            view.image.setAnimation(null);
        }
    }
}
