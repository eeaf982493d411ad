package com.alvavex.svenbenny.whitelabelapplication;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alvavex.svenbenny.mibkit.services.download.DownloadManager2;

import java.util.Iterator;

final class ProductManager$5 implements ServiceConnection {
    final ProductManager manager;

    ProductManager$5(final ProductManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.manager.downloadManager = (DownloadManager2) binder;
        // This dereferences servicePlus, so the fulfillment service must already be bound before
        // the download service connects.
        if (!this.manager.servicePlus.service.configLoaded) {
            this.manager.servicePlus.service.addListener(new ProductManager$5$1(this));
        } else {
            this.manager.downloadManager.setProgressiveDownloadAllowed(this.manager.servicePlus.service.appConfig.isProgressiveDownloadAllowed());
        }
        this.manager.downloadTracker = (DownloadNotifier) this.manager.downloadManager.getListener();
        // When the download manager has no listener yet, a DownloadNotifier is registered and read
        // back only if the registration succeeds.
        if (this.manager.downloadTracker == null && this.manager.downloadManager.registry.register(
                DownloadNotifier.class)) {
            this.manager.downloadTracker = (DownloadNotifier) this.manager.downloadManager.getListener();
        }
        // Every known product is passed to the download manager again once it is bound.
        final Iterator iterator = this.manager.products.iterator();
        while (iterator.hasNext()) {
            ProductManager.access$2100(this.manager, (ProductInfo) iterator.next());
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.manager.downloadManager = null;
    }
}
