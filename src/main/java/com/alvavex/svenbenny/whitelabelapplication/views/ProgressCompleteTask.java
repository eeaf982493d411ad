package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Fills the bar once unpacking has reached its last entry.
 */
final class ProgressCompleteTask implements Runnable {
    final ProductItemView2 view;

    ProgressCompleteTask(ProductItemView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Sets the secondary progress to the bar's maximum; the primary progress stays as it was.
        view.downloadProgress.setSecondaryProgress(view.downloadProgress.getMax());
    }
}
