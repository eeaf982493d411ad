/*
 * Handles the positive button of the download confirmation dialog. It first posts a request on
 * EventBus to switch to the issues screen, then starts downloading the product whose id is the
 * last segment of the stored path.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.DialogInterface;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import java.io.File;

final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {
    final DownloadConfirmDialog dialog;
    final String path;

    DownloadConfirmClickListener(DownloadConfirmDialog downloadConfirmDialog, String path) {
        this.dialog = downloadConfirmDialog;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle));
        try {
            // Takes the text after the last separator as the product id, so a path ending in /1234
            // gives 1234; a non-numeric tail throws NumberFormatException and no download starts.
            ProductManager.getInstance().startDownload(Long.valueOf(this.path.substring(this.path.lastIndexOf(File.separator) + 1)).longValue());
        } catch (NumberFormatException e) {
        }
    }
}
