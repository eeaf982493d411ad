/*
 * Non-cancelable dialog fragment that shows a horizontal, determinate progress bar titled from
 * compressProgressBarTitle, whose maximum comes from the "max" argument.
 */
package com.alvavex.svenbenny.applib.retained;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import football.tribune.R;

/**
 *  Used to display a determinative compress progress dialog to the user.
 */
public final class CompressProgressDialog extends DialogFragment {

	public CompressProgressDialog() {
		super();
		// Set on the fragment so DialogFragment keeps the dialog non-cancelable, including when it
		// is recreated.
		setCancelable(false);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		final Bundle arguments = getArguments();

		// With no arguments the ProgressDialog keeps its default maximum.
		if (arguments != null) {
			progressDialog.setMax(arguments.getInt("max"));
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.compressProgressBarTitle);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}
}
