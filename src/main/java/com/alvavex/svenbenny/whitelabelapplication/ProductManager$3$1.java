package com.alvavex.svenbenny.whitelabelapplication;

import android.widget.Toast;

import com.alvavex.svenbenny.serviceplus.AppConfigListener;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import football.tribune.R;

final class ProductManager$3$1 implements AppConfigListener {
    final ProductManager$3 connection;

    ProductManager$3$1(final ProductManager$3 connection) {
        this.connection = connection;
    }

    @Override
    public final void onAppConfigFetched(final AppConfig appConfig) {
        // The listener removes itself first, so a later config fetch does not trigger the reload
        // again.
        this.connection.manager.servicePlus.service.removeListener(this);
        if (appConfig != null) {
            ProductManager.access$2600(this.connection.manager);
        } else {
            // Without a config the reload is skipped and only a long toast is shown.
            Toast.makeText(this.connection.manager.context, R.string.unable_to_fetch_appconfig, 1).show();
        }
    }
}
