/*
 * Confirmation dialog fragment whose arguments carry a title resource id, a message resource id
 * and a products list. Yes passes the products to ArchiveDeleteListener, and no goes to
 * ArchiveCancelClickListener.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.ArrayList;

public final class ArchiveDialog extends DialogFragment {
    /**
     * Values are kept in the arguments bundle rather than in fields, so they survive when the
     * framework recreates the fragment.
     */
    public static ArchiveDialog newInstance(int title, int message, ArrayList<ProductInfo> products) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("msg", message);
        args.putParcelableArrayList("items", products);

        ArchiveDialog frag = new ArchiveDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("msg");
        // Keys must match those written in newInstance.
        ArrayList<ProductInfo> products = getArguments().getParcelableArrayList("items");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new ArchiveDeleteListener(this, products))
                .setNegativeButton(android.R.string.no, new ArchiveCancelClickListener(this))
                .create();
    }
}
