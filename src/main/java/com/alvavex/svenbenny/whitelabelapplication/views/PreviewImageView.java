/*
 * An ImageView for preview pages that, when detached, cancels its pending ImageLoader task and
 * drops its drawable before the normal detach runs.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

final class PreviewImageView extends ImageView {

    final ProductPreviewAdapter adapter;

    public PreviewImageView(ProductPreviewAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected final void onDetachedFromWindow() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
