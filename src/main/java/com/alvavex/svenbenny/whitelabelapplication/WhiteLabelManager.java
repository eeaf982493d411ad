/*
 * Singleton that connects white-label screens to the billing client. When a WhiteLabelActivity
 * starts and billing is not yet available, it reads the store flags from resources, subscribes to
 * the EventBus, and creates the matching store service. BillingManagerInitCompleteEvent then sets
 * the ready flag, which the query and restore methods check together with
 * BillingClient.isAvailable(). Destroying a WhiteLabelActivity for a reason other than a
 * configuration change unsubscribes, clears the ready flag, releases the billing client and
 * removes these lifecycle callbacks.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvavex.svenbenny.purchase.AmazonPurchaseObserver;
import com.alvavex.svenbenny.billing.BillingClient;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.google.GooglePurchaseService;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.store.BillingInitListener;

import football.tribune.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.greenrobot.event.EventBus;

public class WhiteLabelManager implements Application.ActivityLifecycleCallbacks {

    static final String TAG = WhiteLabelManager.class.getSimpleName();

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile WhiteLabelManager instance;
    public static WhiteLabelManager getInstance() {
        if (instance == null) {
            synchronized (WhiteLabelManager.class) {
                if (instance == null) {
                    instance = new WhiteLabelManager();
                }
            }
        }
        return instance;
    }

    int storeType;
    private boolean billingReady;

    /**
     * Static and filled from BillingClient.instance when the singleton is built;
     * ProductDetailsHandler reads it through the owner for retries.
     */
    static BillingClient billingClient;

    Activity currentActivity;

    /**
     * Uses the same codes as storeType: 1 gives "amazon", 2 gives "google", anything else gives an
     * empty string.
     */
    public static String storeName(int storeType) {
        switch (storeType) {
            case 1:
                return "amazon";
            case 2:
                return "google";
            default:
                return "";
        }
    }

    private WhiteLabelManager() {
        billingClient = BillingClient.instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof WhiteLabelActivity) {
            // Setup runs on each start until billing becomes available, so the steps below must
            // tolerate being repeated.
            if (!isBillingAvailable()) {
                Resources resources = activity.getResources();
                // 0 = no store, 1 = Amazon, 2 = Google
                int storeType = 0;
                // When both resource flags are true, Amazon takes precedence.
                if (resources.getBoolean(R.bool.store_amazon)) {
                    storeType = 1;
                } else if (resources.getBoolean(R.bool.store_google)) {
                    storeType = 2;
                }
                Context applicationContext = activity.getApplicationContext();
                final EventBus eventBus = EventBus.getDefault();
                // The check keeps repeated starts from registering this object on the bus a second
                // time.
                if (!eventBus.isRegistered(this)) {
                    eventBus.register(this);
                }
                this.storeType = storeType;
                BillingClient client = billingClient;
                int clientType;
                if (storeType == 1) {
                    clientType = 1;
                } else if (storeType == 2) {
                    clientType = 2;
                } else {
                    clientType = 0;
                }
                // Create the store service only once
                if (BillingClient.storeService == null) {
                    if (clientType == 0) {
                        BillingClient.billingEnabled = false;
                    } else if (clientType == 1) {
                        BillingClient.storeService = new AmazonPurchaseObserver(applicationContext);
                    } else if (clientType == 2) {
                        GooglePurchaseService.config = BillingClient.googleConfig;
                        BillingClient.storeService = new GooglePurchaseService();
                    }
                    if (BillingClient.storeService != null) {
                        BillingClient.storeService.initialize(applicationContext, null, client);
                    }
                }
            }
            // Updated on every start of a WhiteLabelActivity, even when billing was already
            // available.
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A rotation or other configuration change destroys the activity but keeps the billing
        // session and these callbacks.
        if (activity instanceof WhiteLabelActivity && !activity.isChangingConfigurations()) {
            final EventBus eventBus = EventBus.getDefault();
            eventBus.unregister(this);
            billingReady = false;
            if (billingClient != null) {
                BillingClient.release();
            }
            // After this, later activity starts are not seen until the callbacks are registered
            // again.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    public final boolean isBillingAvailable() {
        return billingReady && BillingClient.isAvailable();
    }

    /**
     * Called by EventBus; only response code 0 marks billing as ready, and any other code clears
     * it.
     */
    public void onEvent(BillingManagerInitCompleteEvent event) {
        billingReady = event.mResponscode == 0;
    }

    public final void queryProductDetails(
            Collection<ProductInfo> products,
            ProductDetailsListener listener) {

        // When billing is unavailable, the listener is called at once on this thread with code 99
        // and a null map, not an empty one.
        if (!isBillingAvailable()) {
            listener.onResult(99, null);
        } else {
            List<IssueRecord> issueRecords = new ArrayList<>();
            for (ProductInfo p : products) {
                String productId = p.productIdentifier;
                // Products with an empty identifier are left out of the request, but the handler
                // still gets the full product collection for mapping replies.
                if (!TextUtils.isEmpty(productId)) {
                    issueRecords.add(new IssueRecord(productId, p.type));
                }
            }
            billingClient.fetchProductDetails(issueRecords, new ProductDetailsHandler(this, listener, products, issueRecords));
        }
    }

    public final void restorePurchases() {
        // Does nothing when billing is unavailable or the connection fails; on success the
        // fulfillment library is refreshed.
        if (isBillingAvailable()) {
            BillingClient.connect(new BillingInitListener() {

                @Override
                public final void onComplete(boolean success) {
                    if (success) {
                        FulfillmentService.getInstance().refreshLibrary();
                    }
                }
            });
        }
    }
}
