package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;

import de.greenrobot.event.EventBus;

/**
 * A tap on a cover opens the preview of its product among the others of the tab.
 */
public final class CoverClickListener extends ProductActionListener {

    public CoverClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @Override
    public final void onClick(View view) {
        // The badge is cleared before the preview opens.
        ProductActions.updateView(this.product, this.view);
        // mOnlyThisProduct stays false, so the preview shows the whole tab.
        IssuePreviewEvent event = new IssuePreviewEvent();
        event.mProduct = this.product;
        EventBus.getDefault().post(event);
    }
}
