/*
 * Positive-button handler for InclusiveDownloadDialog. A click starts the download of the given
 * issue through the ProductManager singleton, then asks the hosting activity to open the local
 * issue under the reader's now-reading tag. The host must be a WhiteLabelActivity, or the cast
 * fails.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.DialogInterface;

import com.alvavex.svenbenny.applib.BaseReaderActivity;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    final InclusiveDownloadDialog dialog;
    final int issueId;

    DialogConfirmListener(final InclusiveDownloadDialog dialog, final int issueId) {
        this.dialog = dialog;
        this.issueId = issueId;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        final ProductManager manager = ProductManager.getInstance();
        manager.startDownload(issueId);
        ((WhiteLabelActivity)dialog.getActivity()).openLocalIssue(BaseReaderActivity.nowReadingTag);
    }
}
