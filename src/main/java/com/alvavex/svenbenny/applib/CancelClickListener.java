package com.alvavex.svenbenny.applib;

import android.content.DialogInterface;

/**
 * The no button only cancels the dialog.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment makeText;

    CancelClickListener(MessageDialogFragment makeText) {
        this.makeText = makeText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
