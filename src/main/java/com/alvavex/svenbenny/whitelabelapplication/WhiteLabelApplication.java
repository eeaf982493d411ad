package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Application;

import com.alvavex.svenbenny.billing.BillingClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Start-up duties that no screen owns: the image loader is configured before a list shows a cover,
 * and the billing client exists before WhiteLabelManager copies it.
 */
public class WhiteLabelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Done here so that no screen can ask for a cover before the loader is configured.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Must exist before WhiteLabelManager copies it.
        BillingClient.instance = new BillingClient();
    }
}
