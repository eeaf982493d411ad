/*
 * Handles clicks on the about screen's license button: each click creates a new
 * LicensesDialogFragment and shows it through the about fragment's fragment manager under the tag
 * licenseDialogFragment.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.View;

import com.alvavex.svenbenny.applib.retained.LicensesDialogFragment;

final class AboutLicenseClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    AboutLicenseClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        LicensesDialogFragment.newInstance().show(this.fragment.getFragmentManager(), "licenseDialogFragment");
    }
}
