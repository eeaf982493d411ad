/*
 * Puts the tile into its downloading layout, used for states 2 and 5. Only the cancel button and
 * progress bar stay visible, both progress values restart at zero, and the cover image starts a
 * pulsing fade.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class ShowDownloadingTask implements Runnable {
    final ProductItemView2 view;

    ShowDownloadingTask(ProductItemView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        ProductItemView2.setViewVisibility(view.downloadTextView, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadButton, View.GONE);
        ProductItemView2.setViewVisibility(view.readButton, View.GONE);

        ProductItemView2.setViewVisibility(view.downloadCancelButton, View.VISIBLE);
        ProductItemView2.setViewVisibility(view.purchaseButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadProgress, View.VISIBLE);
        ProductItemView2.setViewVisibility(view.tapToRead, View.GONE);

        // The reset and the pulse run only when the layout has a progress bar.
        if (view.downloadProgress != null) {
            view.downloadProgress.setProgress(0);
            view.downloadProgress.setSecondaryProgress(0);
            // The getAnimation check keeps repeated refreshes from restarting the pulse. The pulse
            // fades between full and one-third opacity over one second and reverses forever until
            // another task cancels it.
            if (view.image != null && view.image.getAnimation() == null) {
                AlphaAnimation downloadingAnimation = new AlphaAnimation(1f, 0.33f);
                downloadingAnimation.setDuration(1000);
                downloadingAnimation.setRepeatCount(Animation.INFINITE);
                downloadingAnimation.setRepeatMode(Animation.REVERSE);
                view.image.startAnimation(downloadingAnimation);
            }
        }
    }
}
