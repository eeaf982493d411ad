/*
 * Runs on the UI thread to show the product's favorite flag on the star, attach a
 * DownloadSwitchListener bound to the badge frame and hosting activity, and show the star only
 * when product type is 0.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.View;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.whitelabelapplication.DownloadSwitchListener;

import football.tribune.R;

final class BindFavoriteTask implements Runnable {
    final ProductItemView2 view;

    BindFavoriteTask(ProductItemView2 view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // The listener is cleared before setChecked, so the old listener never sees this
        // programmatic change.
        view.favoriteButton.setOnCheckedChangeListener(null);
        view.favoriteButton.setChecked(view.product.favorite);
        // The cast requires the view's context to be a BaseReaderActivity; any other context
        // throws ClassCastException here.
        view.favoriteButton.setOnCheckedChangeListener(new DownloadSwitchListener(view.product,
                ViewFinder.findCachedView(view, R.id.badge_frame), (BaseReaderActivity) view.getContext()));
        if (view.product.type == 0) {
            view.favoriteButton.setVisibility(View.VISIBLE);
        } else {
            view.favoriteButton.setVisibility(View.GONE);
        }
    }
}
