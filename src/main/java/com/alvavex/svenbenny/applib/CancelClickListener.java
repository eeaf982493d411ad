/*
 * Cancels the dialog whose button was pressed, which runs any cancel listener set on it; the
 * stored fragment is kept but onClick never reads it.
 */
package com.alvavex.svenbenny.applib;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment fragment;

    CancelClickListener(MessageDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
