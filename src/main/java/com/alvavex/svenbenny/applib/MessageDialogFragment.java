/*
 * Builds a yes/no alert whose title resource id, message resource id and path travel through the
 * fragment's arguments Bundle. newInstance writes them under the keys "title", "msg" and "path",
 * and onCreateDialog reads the same keys back, so the two methods must stay in step. Yes posts the
 * path through LoadMibClickListener, and No cancels through CancelClickListener.
 */
package com.alvavex.svenbenny.applib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class MessageDialogFragment extends DialogFragment {
    public static MessageDialogFragment newInstance(int title, int msg, String path) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("msg", msg);
        bundle.putString("path", path);

        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleResource = getArguments().getInt("title");
        int msgResource = getArguments().getInt("msg");
        String path = getArguments().getString("path");

        return new AlertDialog.Builder(getActivity())
                .setTitle(titleResource)
                .setMessage(msgResource)
                .setPositiveButton(android.R.string.yes, new LoadMibClickListener(this, path))
                .setNegativeButton(android.R.string.no, new CancelClickListener(this))
                .create();
    }

}
