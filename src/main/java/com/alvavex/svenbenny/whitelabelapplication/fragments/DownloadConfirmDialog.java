/*
 * Builds a yes/no confirmation dialog. Its title and message resource ids and a path are kept in
 * the arguments bundle so they survive re-creation of the fragment, and the yes button hands the
 * path to DownloadConfirmClickListener.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class DownloadConfirmDialog extends DialogFragment {
    /**
     * Use this factory rather than the constructor, because onCreateDialog reads the keys title,
     * msg and path from the arguments set here.
     */
    public static DownloadConfirmDialog newInstance(int title, int message, String path) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("msg", message);
        bundle.putString("path", path);
        DownloadConfirmDialog downloadConfirmDialog = new DownloadConfirmDialog();
        downloadConfirmDialog.setArguments(bundle);
        return downloadConfirmDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("msg");
        String path = getArguments().getString("path");
        // The dialog uses the platform's yes and no strings, and the no button gets
        // DownloadCancelClickListener.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(android.R.string.yes, new DownloadConfirmClickListener(this, path)).setNegativeButton(android.R.string.no, new DownloadCancelClickListener(this)).create();
    }
}
