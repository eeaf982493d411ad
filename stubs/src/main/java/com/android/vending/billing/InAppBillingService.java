/*
 * Stand-in for the Play Store's billing service, which apps bind with the action
 * com.android.vending.billing.InAppBillingService.BIND (not served by a registry). It answers
 * unpaid: it knows the items of its catalogue (catalogue.txt beside it, what the store's console
 * holds) or those a test adds, with their prices, owns none of them, and every purchase ends
 * cancelled, since no one here can pay. Hand an instance to bindService, e.g. with Robolectric's
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** Item JSON (as getSkuDetails gives it) by SKU. */
    private final Map<String, String> items = new LinkedHashMap<String, String>();

    /** Makes the item known to the store, e.g. ("football.tribune.issue.2", "inapp", "0.99 EUR"). */
    public void addItem(String sku, String type, String price) {
        items.put(sku, "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                + "\",\"title\":\"" + sku + "\"}");
    }

    /** A store that knows the items of catalogue.txt: one a line, "sku type price", # starts a comment. */
    public static InAppBillingService fromCatalogue() throws IOException {
        InAppBillingService store = new InAppBillingService();
        BufferedReader in = new BufferedReader(new InputStreamReader(InAppBillingService.class.getResourceAsStream("catalogue.txt"), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] item = line.trim().split("\\s+", 3);
                if (item.length == 3 && !item[0].startsWith("#")) {
                    store.addItem(item[0], item[1], item[2]);
                }
            }
        } finally {
            in.close();
        }
        return store;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String item = items.get(sku);
            if (item != null && item.contains("\"type\":\"" + type + "\"")) {
                details.add(item);
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // The Play Store answers RESULT_OK with a BUY_INTENT PendingIntent; this stub answers code
        // 1 at once with no intent, so no purchase flow starts.
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
