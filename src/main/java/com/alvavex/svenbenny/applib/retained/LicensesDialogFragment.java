/*
 * Dialog fragment with no title bar, styled by LicensesPopup, whose content is the
 * license_dialog_fragment layout.
 */
package com.alvavex.svenbenny.applib.retained;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import football.tribune.R;

/**
 * displays licenses and Acknowledgements to opensource libraries
 */
public final class LicensesDialogFragment extends DialogFragment {

	/**
	 * Takes no arguments; the empty public constructor below is what the framework calls when
	 * recreating the dialog.
	 */
	public static LicensesDialogFragment newInstance() {
		final LicensesDialogFragment fragment = new LicensesDialogFragment();

		return fragment;
	}

	public LicensesDialogFragment() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is created, so it sits in onCreate rather than
		// onCreateView.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LicensesPopup);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Not attached here because DialogFragment puts the returned view into the dialog itself.
		return inflater.inflate(R.layout.license_dialog_fragment, container, false);
	}
}
