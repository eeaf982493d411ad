package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.net.Uri;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.UriRouter;

/**
 * Follows a banner's link, internal or outside the app; a banner without a link does nothing.
 */
final class BannerClickListener implements View.OnClickListener {
    final BannerPagerAdapter adapter;
    final Uri link;

    BannerClickListener(BannerPagerAdapter adapter, Uri link) {
        this.adapter = adapter;
        this.link = link;
    }

    @Override
    public final void onClick(View view) {
        // A banner without a link does nothing.
        if (link != null) {
            UriRouter.dispatch(link, view.getContext());
        }
    }
}
