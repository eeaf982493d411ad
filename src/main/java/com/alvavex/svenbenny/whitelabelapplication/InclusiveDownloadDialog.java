package com.alvavex.svenbenny.whitelabelapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import football.tribune.R;

/**
 * Yes/no dialog that offers the download of an inclusive issue.
 */
public final class InclusiveDownloadDialog extends DialogFragment {

    /**
     * Creates a new instance; title and message are always the inclusive issue download texts.
     * @param titleId not used
     * @param messageId not used
     * @param issueId id of the issue to download
     *
     * @return An instance that is ready to be shown.
     */
    public static InclusiveDownloadDialog newInstance(final int titleId, final int messageId, final int issueId) {

        // Text ids go into the arguments so the dialog can be rebuilt from them after recreation;
        // the titleId and messageId parameters are not used.
        final Bundle bundle = new Bundle();
        bundle.putInt("title", R.string.inclusive_issue_download_dialog_title);
        bundle.putInt("msg", R.string.inclusive_issue_download_dialog_text);
        bundle.putInt("id", issueId);

        final InclusiveDownloadDialog dialog = new InclusiveDownloadDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final int titleId = getArguments().getInt("title");
        final int messageId = getArguments().getInt("msg");
        final int issueId = getArguments().getInt("id");

        // Yes starts the download of the stored issue id; No only cancels the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(titleId).setMessage(messageId).setPositiveButton(android.R.string.yes, new DialogConfirmListener(this, issueId)).setNegativeButton(android.R.string.no, new DialogCancelListener(this)).create();
    }
}
