package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.DialogInterface;

/**
 * "No" on the download question: the dialog closes and nothing downloads.
 */
final class DownloadCancelClickListener implements DialogInterface.OnClickListener {
    final DownloadConfirmDialog dialog;

    DownloadCancelClickListener(DownloadConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only closes the dialog. Nothing is queued, so no download starts.
        dialog.dismiss();
    }
}
