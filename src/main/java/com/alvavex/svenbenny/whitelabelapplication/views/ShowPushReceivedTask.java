package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

/**
 * State 3: the first part of the issue is on the device and readable while the rest downloads, so
 * read, cancel and the progress show together.
 */
final class ShowPushReceivedTask implements Runnable {
    final ProductItemView2 view;

    ShowPushReceivedTask(ProductItemView2 view) {
        this.view = view;
    }

    /**
     * Each view is set explicitly, so the result does not depend on the state shown before.
     */
    @Override
    public final void run() {
        ProductItemView2.setViewVisibility(view.downloadTextView, View.GONE);
        ProductItemView2.setViewVisibility(view.purchaseButton, View.GONE);
        ProductItemView2.setViewVisibility(view.downloadButton, View.GONE);
        // Read shows together with cancel, since the issue opens while the rest downloads.
        ProductItemView2.setViewVisibility(view.readButton, View.VISIBLE);
        ProductItemView2.setViewVisibility(view.downloadCancelButton, View.VISIBLE);
        ProductItemView2.setViewVisibility(view.downloadProgress, View.VISIBLE);
        ProductItemView2.setViewVisibility(view.tapToRead, View.VISIBLE);
    }
}
