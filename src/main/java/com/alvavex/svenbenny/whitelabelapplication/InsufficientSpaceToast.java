/*
 * Runnable that shows the insufficient-space toast using the host ProductManager's context.
 * IssueDownloadCallback posts it to the main looper so the toast is made on the UI thread.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.widget.Toast;

import football.tribune.R;

final class InsufficientSpaceToast implements Runnable {
    private final IssueDownloadCallback callback;

    @Override
    public final void run() {
        Toast.makeText(this.callback.host.context, R.string.download_error_insufficient_space, Toast.LENGTH_LONG).show();
    }

    private InsufficientSpaceToast(IssueDownloadCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(IssueDownloadCallback callback) {
        return new InsufficientSpaceToast(callback);
    }
}
