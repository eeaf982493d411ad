/*
 * Relays a dialog's dismissal to the static BaseReaderActivity.onDialogDismiss, together with the
 * activity captured at creation; the constructor is private, so create is the way to build one.
 */
package com.alvavex.svenbenny.applib;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final BaseReaderActivity activity;

    private DialogDismissListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(BaseReaderActivity activity) {
        return new DialogDismissListener(activity);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseReaderActivity.onDialogDismiss(this.activity, dialogInterface);
    }
}
