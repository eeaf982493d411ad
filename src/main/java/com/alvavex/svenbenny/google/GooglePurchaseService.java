/*
 * Talks to the Play Store's billing service over its binder and turns each step into a
 * PurchaseResultCallback result. initialize only starts the bind; onServiceConnected reports
 * readiness, and the other methods use the bound service, so they expect to run after that. A
 * purchase is remembered in pendingRecord from the buy intent until onActivityResult, and it
 * succeeds only when postPurchase gets a backend answer. restorePurchases and requestItemData
 * query both item types in turn, stopping at the first non-zero response.
 */
package com.alvavex.svenbenny.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.PurchaseResultCallback;
import com.alvavex.svenbenny.billing.PurchaseService;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Google Play in-app billing (version 3): binds the Play Store's billing service, reads item
 * details, starts purchases and hands owned purchases to the backend (POST /purchases), which
 * grants them. Results go to the callback given to initialize; 0 is success, other codes are the
 * Play Store's.
 */
public final class GooglePurchaseService implements PurchaseService, ServiceConnection {
    /** The Play licence key; set before the service is constructed. */
    public static String config;

    /**
     * In-app billing API version passed on every service call.
     */
    static final int API_VERSION = 3;
    /**
     * Marks the purchase screen's result so onActivityResult can tell it from other activity
     * results.
     */
    static final int REQUEST_CODE = 10001;
    /**
     * Item type names in query order; TYPES[0] is also the type whose billing support is checked.
     */
    static final String[] TYPES = {"inapp", "subs"};

    private Context context;
    private PurchaseResultCallback callback;
    /**
     * Null until the bind completes, and again after a disconnect or onDestroy.
     */
    private IInAppBillingService service;
    /**
     * The record whose purchase screen is open; non-null only between a started buy intent and its
     * activity result.
     */
    private IssueRecord pendingRecord;

    public GooglePurchaseService() {
    }

    @Override
    public void initialize(Context context, String backendUrl, PurchaseResultCallback callback) {
        this.context = context;
        this.callback = callback;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package means only that package can answer the
        // bind.
        intent.setPackage("com.android.vending");
        // Without a Play Store the bind fails and billing is reported unavailable (3).
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            callback.onResult(3);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        // Starts at 3 so a null binder reports billing unavailable.
        int code = 3;
        try {
            if (service != null) {
                // Only in-app item support is checked; subscriptions are not tested here.
                code = service.isBillingSupported(API_VERSION, context.getPackageName(), TYPES[0]);
            }
        } catch (RemoteException e) {
            code = 6;
        }
        callback.onResult(code);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    static String typeName(IssueRecord record) {
        // Only type 1 is a subscription; issues (0), consumables (2) and unknown (-1) are all
        // bought as in-app items.
        return record.type == 1 ? TYPES[1] : TYPES[0];
    }

    @Override
    public void purchase(Activity activity, IssueRecord record, String sku) {
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, typeName(record), null);
            // A non-zero code ends the purchase at once with the store's code and leaves
            // pendingRecord untouched.
            int code = buy.getInt("RESPONSE_CODE");
            if (code != 0) {
                callback.onResult(code, record);
                return;
            }
            // Set before the screen starts so that its result, which arrives after this returns,
            // finds the record.
            pendingRecord = record;
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Clearing it means a later result for the request code is not taken for this failed
            // purchase.
            pendingRecord = null;
            callback.onResult(6, record);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving with no purchase open, are ignored.
        if (requestCode != REQUEST_CODE || pendingRecord == null) {
            return;
        }
        final IssueRecord record = pendingRecord;
        pendingRecord = null;
        // A missing RESPONSE_CODE extra reads as 0, so the activity's result code then decides.
        int code = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 6;
        // For example RESULT_CANCELED with code 0 reports 1, while a non-zero store code is passed
        // on unchanged.
        if (resultCode != Activity.RESULT_OK || code != 0) {
            // A purchase left without an answer counts as cancelled (1).
            callback.onResult(code != 0 ? code : 1, record);
            return;
        }
        // The purchase counts only once the backend has accepted it.
        postPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                callback.onResult(0, record);
            }

            @Override
            public void failure(RetrofitError error) {
                // A backend failure is reported as 3, the same code as unavailable billing.
                callback.onResult(3, record);
            }
        });
    }

    static void postPurchase(String purchaseData, String signature, Callback<Object> cb) {
        // The backend receives the purchase JSON as receipt and its signature, both as the Play
        // Store gave them.
        Map<String, Object> params = new HashMap<>(2);
        params.put("receipt", purchaseData);
        params.put("signature", signature);
        FulfillmentService.getInstance().backend.postGooglePurchase(params, cb);
    }

    @Override
    public void onDestroy() {
        // Unbinds only while connected; service is cleared either way so later calls see no
        // binding.
        if (service != null) {
            context.unbindService(this);
        }
        service = null;
    }

    /**
     * Hands every purchase the Play Store holds to the backend; changed tells whether there was
     * any.
     */
    @Override
    public void restorePurchases() {
        // Starts at 3 so a missing binding reports unavailable; with no binding the loop breaks on
        // the first type.
        boolean changed = false;
        int code = 3;
        try {
            for (String type : TYPES) {
                Bundle owned = service != null ? service.getPurchases(API_VERSION, context.getPackageName(), type, null) : null;
                code = owned != null ? owned.getInt("RESPONSE_CODE") : 3;
                if (code != 0) {
                    // A failure on the in-app type stops before subscriptions are read, and the
                    // callback gets that code.
                    break;
                }
                List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < purchases.size(); i++) {
                    postPurchase(purchases.get(i), signatures.get(i), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    // Set when a purchase is sent, not when the backend accepts it; the backend's
                    // answers are ignored.
                    changed = true;
                }
            }
        } catch (RemoteException e) {
            code = 6;
        }
        // Reported once, with the last code seen: 0 only if both types were read.
        callback.onResult(code, changed);
    }

    /**
     * Whether the Play Store holds a purchase of the record's SKU.
     */
    @Override
    public boolean isSupported(IssueRecord record) {
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), typeName(record), null);
            // Ownership means the SKU appears in the owned item list for the record's type; a
            // non-zero response gives false.
            return owned.getInt("RESPONSE_CODE") == 0 && owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(record.sku);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Asks the Play Store for the price of each record, one call per item type; records it does
     * not know are left out of the answer.
     */
    @Override
    public void requestItemData(Collection<IssueRecord> records) {
        Set<IssueRecord> result = new HashSet<>();
        // Starts at 0, so when every type is skipped the answer is success with an empty set.
        int code = 0;
        try {
            for (String type : TYPES) {
                // Records are split by typeName: with A (type 0), B (type 2) and C (type 1), one
                // in-app query asks for A and B and one subscription query asks for C.
                ArrayList<String> skus = new ArrayList<>();
                for (IssueRecord record : records) {
                    if (typeName(record).equals(type)) {
                        skus.add(record.sku);
                    }
                }
                // A type with no SKUs makes no service call.
                if (skus.isEmpty()) {
                    continue;
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), type, query);
                code = details.getInt("RESPONSE_CODE");
                if (code != 0) {
                    break;
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject item = new JSONObject(json);
                    // The answer holds new records, equal to the requested ones by SKU, typed by
                    // the store's own type name and carrying its formatted price.
                    IssueRecord record = new IssueRecord(item.getString("productId"), IssueRecord.typeFromString(item.getString("type")), item.getString("price"));
                    // The micros amount and currency code are optional; missing ones stay null.
                    record.priceMicros = item.optString("price_amount_micros", null);
                    record.currencyCode = item.optString("price_currency_code", null);
                    result.add(record);
                }
            }
        } catch (RemoteException | JSONException e) {
            // A remote or JSON error reports code 6 along with whatever records were already
            // parsed.
            code = 6;
        }
        callback.onResult(code, result);
    }
}
