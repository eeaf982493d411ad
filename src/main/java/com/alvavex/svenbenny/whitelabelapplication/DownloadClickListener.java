/*
 * Handles a tap on a product's download action. It refreshes the product's view, then stops with a
 * toast when there is no connection. On a metered network it asks for confirmation through
 * DownloadAlertActivity, and otherwise it starts the download through ProductManager.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.net.ConnectivityManagerCompat;
import android.view.View;
import android.widget.Toast;

import com.alvavex.svenbenny.applib.network.NetworkUtils;
import com.alvavex.svenbenny.whitelabelapplication.alert.AlertBuilder;
import com.alvavex.svenbenny.whitelabelapplication.alert.DownloadAlertActivity;

import football.tribune.R;

/**
 * Issue list download process implementation
 */
public final class DownloadClickListener extends ProductActionListener {
    public DownloadClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onClick(View view) {
        ProductActions.updateView(this.product, this.view);
        Context context = view.getContext();
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // API 16 and later offer isActiveNetworkMetered on the platform, while older versions go
        // through the support-library compat call.
        if (Build.VERSION.SDK_INT >= 16 ? connectivityManager.isActiveNetworkMetered()
                : ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)) {
            AlertBuilder alert = new AlertBuilder();
            alert.title = R.string.metered_download_dialog_title;
            alert.message = R.string.metered_download_dialog_text;
            alert.positiveButton = R.string.metered_download_dialog_positive_button;
            alert.negativeButton = R.string.metered_download_dialog_negative_button;
            // On a metered network no download starts here; the product only goes to
            // DownloadAlertActivity as an extra.
            alert.putExtra(DownloadAlertActivity.EXTRA_PRODUCT, this.product).show(context, DownloadAlertActivity.class);
        } else if (this.product != null) {
            ProductManager.getInstance().startDownload(this.product);
        }
    }
}
