/*
 * Negative-button handler for InclusiveDownloadDialog: a click cancels the dialog that owns the
 * button, and nothing else happens.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final InclusiveDownloadDialog dialog;

    DialogCancelListener(final InclusiveDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
