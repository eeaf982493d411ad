package com.alvavex.svenbenny.whitelabelapplication.alert;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

/**
 * Asks before a download starts on a metered network.
 */
public class DownloadAlertActivity extends AlertActivity {

    @Override
    void onConfirm(ProductInfo product) {
        // The product is the store's own, not the unparcelled copy.
        ProductManager.getInstance().startDownload(product);
    }
}
