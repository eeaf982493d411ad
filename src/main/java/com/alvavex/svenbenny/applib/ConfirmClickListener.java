/*
 * Forwards a dialog button press to the static BaseReaderActivity.onConfirmClick, along with the
 * activity and SharedPreferences captured when the listener was made. The constructor is private,
 * so instances come from create, which hands them back as a plain DialogInterface.OnClickListener.
 */
package com.alvavex.svenbenny.applib;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final BaseReaderActivity activity;
    private final SharedPreferences preferences;

    private ConfirmClickListener(BaseReaderActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public static DialogInterface.OnClickListener create(BaseReaderActivity activity, SharedPreferences preferences) {
        return new ConfirmClickListener(activity, preferences);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        BaseReaderActivity.onConfirmClick(this.activity, this.preferences, dialogInterface, which);
    }
}
