/*
 * On yes, AlertActivity looks up the store's own product, and this subclass passes it to
 * ProductManager.cancelDownload.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

/**
 * Asks before a running download is cancelled.
 */
public class CancelAlertActivity extends AlertActivity {

    @Override
    void onConfirm(ProductInfo product) {
        ProductManager.getInstance().cancelDownload(product);
    }
}
