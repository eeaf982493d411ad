package com.alvavex.svenbenny.whitelabelapplication;

import android.widget.Toast;

import com.alvavex.svenbenny.serviceplus.AppConfigListener;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import football.tribune.R;

final class ProductManager$5$1 implements AppConfigListener {
    final ProductManager$5 connection;

    ProductManager$5$1(final ProductManager$5 connection) {
        this.connection = connection;
    }

    @Override
    public final void onAppConfigFetched(final AppConfig appConfig) {
        // Unregisters itself so that the progressive download setting is applied only once per
        // connection.
        this.connection.manager.servicePlus.service.removeListener(this);
        if (appConfig != null) {
            this.connection.manager.downloadManager.setProgressiveDownloadAllowed(appConfig.isProgressiveDownloadAllowed());
        } else {
            Toast.makeText(this.connection.manager.context, R.string.unable_to_fetch_appconfig, 1).show();
        }
    }
}
