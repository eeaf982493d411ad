package com.alvavex.svenbenny.whitelabelapplication;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;

final class ProductManager$3 implements ServiceConnection {
    final ProductManager manager;
    
    ProductManager$3(final ProductManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.manager.servicePlus = (FulfillmentBinder)binder;
        // The reload flag is set on connect and cleared on disconnect; the loaders check it before
        // they apply results.
        this.manager.reloadPending = true;
        // The reload waits for the app config; when the config is already loaded it runs at once.
        if (!this.manager.servicePlus.service.configLoaded) {
            this.manager.servicePlus.service.addListener(new ProductManager$3$1(this));
            return;
        }
        ProductManager.access$2600(this.manager);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.manager.servicePlus = null;
        // Clearing the flag makes any loader still running ignore its results.
        this.manager.reloadPending = false;
    }
}
