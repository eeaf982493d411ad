package com.alvavex.svenbenny.whitelabelapplication;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final InclusiveDownloadDialog dialog;

    /**
     * The dialog reference is kept but not used by onClick.
     */
    DialogCancelListener(final InclusiveDownloadDialog shadow) {
        dialog = shadow;
    }

    @Override
    public void onClick(final DialogInterface dialog1, final int which) {
        dialog1.cancel();
    }
}
