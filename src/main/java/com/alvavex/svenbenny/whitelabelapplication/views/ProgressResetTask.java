/*
 * Rescales the download bar to a new maximum while keeping its filled fraction, then animates it
 * to full over 500 ms.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import com.alvavex.svenbenny.applib.animation.ProgressAnimator;

final class ProgressResetTask implements Runnable {
    final ProductItemView2 view;
    final int progress;

    ProgressResetTask(ProductItemView2 view, int progress) {
        this.view = view;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // calculate new progress and set it to new max
        int currentProgress = (int) (((float) view.downloadProgress.getProgress() / view.downloadProgress.getMax()) * progress);
        view.downloadProgress.setMax(progress);
        view.downloadProgress.setProgress(currentProgress);
        ProgressAnimator.animateProgress(view.downloadProgress, view.downloadProgress.getMax(), 500).start();
    }
}
