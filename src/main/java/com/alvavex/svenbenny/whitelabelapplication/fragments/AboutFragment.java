/*
 * Builds the about screen. It sets the toolbar title, inflates the layout and attaches a touch
 * listener and a license button that opens the licenses dialog. It then fills two text fields with
 * the installed package's version code and the device id from FulfillmentService.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.retained.BaseToolbarFragment;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import football.tribune.R;

public final class AboutFragment extends BaseToolbarFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        setActionBarTitle(R.string.about_title);
        View view = inflateLayout(R.layout.about_fragment, group, false);
        view.setOnTouchListener(new AboutTouchListener(this));

        ((Button) view.findViewById(R.id.license_button)).setOnClickListener(new AboutLicenseClickListener(this));

        TextView buildNoTextView = (TextView) view.findViewById(R.id.build_no);
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package with no flags, which is enough to read versionCode;
            // a lookup failure is only printed.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label and the number are joined by one space, so version code 57 shows as the build
        // label, a space, then 57.
        buildNoTextView.setText(getResources().getString(R.string.about_build_no_string) + " " + packageInfo.versionCode);

        ((TextView) view.findViewById(R.id.device_id)).setText(FulfillmentService.getInstance().getDeviceUuid());

        return view;
    }
}
