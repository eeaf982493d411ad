/*
 * Keeps billing state in static fields shared by the whole app and forwards calls to storeService,
 * whose results come back through the onResult overloads. Each overload takes the listener saved
 * by the matching call, clears it, then notifies it, so a listener hears at most one result.
 * Initialisation is reported only as a BillingManagerInitCompleteEvent on the default EventBus,
 * which also sets connected. Product details are serialised: productDetailsListener marks a call
 * in flight, and each answer runs the next queued request.
 */
package com.alvavex.svenbenny.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.store.BillingInitListener;
import com.alvavex.svenbenny.store.BillingProductDetailsListener;
import com.alvavex.svenbenny.store.BillingPurchaseListener;
import com.alvavex.svenbenny.store.ProductDetailsRequest;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.greenrobot.event.EventBus;

/**
 * Front of the store service (Amazon or Google Play), which WhiteLabelManager creates and starts
 * with the instance as its result callback. The app reaches billing through the static members.
 * One product details call runs at a time; later ones wait in pendingQueue.
 */
public class BillingClient implements PurchaseResultCallback {
    public static final String TAG = BillingClient.class.getSimpleName();

    /**
     * Nothing in this class assigns it; the static methods work without it.
     */
    public static BillingClient instance;
    public static PurchaseService storeService;
    public static boolean billingEnabled = true;
    /** The Play licence key handed to GooglePurchaseService. */
    public static String googleConfig;
    /** The listener of the product details call in flight; null while none runs. */
    public static BillingProductDetailsListener productDetailsListener;

    /**
     * True only after initialisation answered 0; release resets it.
     */
    static boolean connected;
    static BillingPurchaseListener purchaseListener;
    static BillingInitListener initListener;

    public final Queue<ProductDetailsRequest> pendingQueue = new ConcurrentLinkedQueue<>();

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static boolean isAvailable() {
        // All three must hold: billing enabled, a store service present, and initialisation
        // answered 0.
        return billingEnabled && storeService != null && connected;
    }

    /**
     * Only this method and handleActivityResult check for a null storeService, and release can run
     * more than once.
     */
    public static void release() {
        if (storeService != null) {
            storeService.onDestroy();
        }
        storeService = null;
        connected = false;
    }

    /**
     * Restores the purchases the store holds; the listener hears whether that went through.
     */
    public static void connect(BillingInitListener listener) {
        // The listener is stored before the restore starts because the answer arrives later
        // through onResult(int, boolean); a second connect before that answer replaces the first
        // listener, which then hears nothing.
        initListener = listener;
        storeService.restorePurchases();
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (storeService != null) {
            storeService.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void purchase(Activity activity, IssueRecord record, BillingPurchaseListener listener) {
        purchaseListener = listener;
        // The record's own SKU is what gets bought; the outcome reaches the listener through
        // onResult(int, IssueRecord).
        storeService.purchase(activity, record, record.sku);
    }

    public static boolean isOwned(IssueRecord record) {
        // Goes to the store's isSupported, which per PurchaseService may throw
        // UnsupportedOperationException when the store cannot tell.
        return storeService.isSupported(record);
    }

    public final void fetchProductDetails(Collection<IssueRecord> records, BillingProductDetailsListener listener) {
        // A call already in flight makes this one wait in the queue; its listener is not called
        // until an earlier answer has been delivered.
        if (productDetailsListener != null) {
            pendingQueue.add(new ProductDetailsRequest(this, records, listener));
        } else {
            productDetailsListener = listener;
            storeService.requestItemData(records);
        }
    }

    @Override
    public void onResult(int code) {
        // Any non-zero code, including 3 for an unavailable store, leaves billing not available.
        connected = code == 0;
        EventBus.getDefault().post(new BillingManagerInitCompleteEvent(code));
    }

    @Override
    public void onResult(int code, IssueRecord record) {
        BillingPurchaseListener listener = purchaseListener;
        // Cleared before the call, so a listener that starts a new purchase keeps the new listener
        // it set.
        purchaseListener = null;
        if (listener != null) {
            listener.onPurchaseResult(code);
        }
    }

    @Override
    public void onResult(int code, boolean changed) {
        BillingInitListener listener = initListener;
        initListener = null;
        if (listener != null) {
            listener.onComplete(code == 0);
        }
    }

    @Override
    public void onResult(int code, Collection<IssueRecord> records) {
        BillingProductDetailsListener listener = productDetailsListener;
        productDetailsListener = null;
        if (listener != null) {
            listener.onProductDetails(code, records);
        }
        // Waiting requests leave the queue one per answer, in the order they were added.
        ProductDetailsRequest next = pendingQueue.poll();
        if (next != null) {
            next.run();
        }
    }
}
