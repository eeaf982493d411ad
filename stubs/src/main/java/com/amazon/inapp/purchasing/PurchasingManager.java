/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/** Sends each request's answer to the registered observer on the main thread. */
public final class PurchasingManager {
    private static final String USER_ID = "local-user";
    private static BasePurchasingObserver observer;
    private static int requests;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /**
     * The sku is ignored. Every request, for any item, is answered FAILED with no receipt, whereas
     * the real service looks the sku up.
     */
    public static String initiatePurchaseRequest(String sku) {
        final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, USER_ID, null);
        return post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                USER_ID, offset, Collections.<Receipt>emptySet(), Collections.<String>emptySet(), false);
        return post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /**
     * The requested SKUs are ignored, so the item map is always empty.
     */
    public static String initiateItemDataRequest(Set<String> skus) {
        final ItemDataResponse response = new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                new HashMap<String, Item>());
        return post(new Runnable() {
            @Override
            public void run() {
                observer.onItemDataResponse(response);
            }
        });
    }

    private static synchronized String post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
        return String.valueOf(++requests);
    }
}
