/*
 * Sets the download bar's secondary progress. If the requested max differs from the bar's max, the
 * primary progress is first rescaled and animated to full.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import com.alvavex.svenbenny.applib.animation.ProgressAnimator;

final class SecondaryProgressTask implements Runnable {
    final ProductItemView2 view;
    final int max;
    final int secondary;

    SecondaryProgressTask(ProductItemView2 view, int max, int progress) {
        this.view = view;
        this.max = max;
        // The constructor's progress argument is stored as the secondary value.
        this.secondary = progress;
    }

    @Override
    public final void run() {
        // For example, max 100 changed to 200 with primary 40 becomes 80 before the 500 ms fill.
        // When the max is unchanged, only the secondary value moves.
        if (view.downloadProgress.getMax() != max) {
            // calculate new progress and set it to new max
            int currentProgress = (int) (((float) view.downloadProgress.getProgress() / view.downloadProgress.getMax()) * max);
            view.downloadProgress.setMax(this.max);
            view.downloadProgress.setProgress(currentProgress);
            ProgressAnimator.animateProgress(view.downloadProgress, view.downloadProgress.getMax(), 500).start();
        }
        view.downloadProgress.setSecondaryProgress(secondary);
    }
}
