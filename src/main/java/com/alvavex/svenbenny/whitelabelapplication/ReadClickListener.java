/*
 * Click listener that clears the product's badge, then posts a LoadNewMIBEvent for the issue.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;

import de.greenrobot.event.EventBus;

/**
 * Opens the downloaded issue in the reader.
 */
public final class ReadClickListener extends ProductActionListener {

    public ReadClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @Override
    public final void onClick(View view) {
        ProductActions.updateView(this.product, this.view);
        LoadNewMIBEvent event = new LoadNewMIBEvent();
        // The reader is given the issue's folder on disk, not its id, so issueDirectory is what
        // must point at the unpacked issue.
        event.mMIBPath = this.product.issueDirectory;
        EventBus.getDefault().post(event);
    }
}
