/*
 * Negative button listener of ArchiveDialog.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.content.DialogInterface;

/**
 * No button of ArchiveDialog: nothing is deleted.
 */
final class ArchiveCancelClickListener implements DialogInterface.OnClickListener {
    final ArchiveDialog dialog;

    ArchiveCancelClickListener(ArchiveDialog archiveDialog) {
        this.dialog = archiveDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Calls cancel rather than dismiss, so a cancel listener set on the dialog runs as well as
        // its dismiss listener.
        dialogInterface.cancel();
    }
}
