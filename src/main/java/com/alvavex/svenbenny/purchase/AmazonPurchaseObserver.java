/*
 * Connects Amazon's in-app purchasing callbacks to a PurchaseResultCallback and to the
 * FulfillmentService backend. initialize must run first: it stores the callback, builds a
 * PurchaseNotifier around this object, registers with PurchasingManager and records the context
 * that the offset preferences need. purchase remembers the SKU in the static pendingSku and starts
 * a request. onPurchaseResponse then either posts an encoded receipt to the backend, with
 * EntitlementListener reporting back through the notifier, or maps the failure to a result code.
 * restorePurchases and onPurchaseUpdatesResponse page through purchase updates, saving Amazon's
 * offset under "amazon_update_offset" and posting each page of receipts.
 */
package com.alvavex.svenbenny.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.alvavex.svenbenny.billing.IssueRecord;
import com.alvavex.svenbenny.billing.PurchaseResultCallback;
import com.alvavex.svenbenny.billing.PurchaseService;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.ResultCallbackAdapter;
import com.alvavex.svenbenny.serviceplus.ResultCallbackAdapterAlt;
import com.alvavex.svenbenny.serviceplus.TaskCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AmazonPurchaseObserver extends BasePurchasingObserver implements PurchaseEventListener, PurchaseService {
    /**
     * Static, so one pending SKU is shared by every instance. purchase sets it; initialize,
     * restorePurchases, onPurchaseError and the failure branch of onPurchaseResponse clear it.
     */
    private static String pendingSku = null;

    private PurchaseResultCallback callback;
    private PurchaseNotifier       notifier;
    private Context                context;

    /**
     * callback, notifier and context remain null until initialize assigns them.
     */
    public AmazonPurchaseObserver(Context context) {
        super(context);
    }

    /**
     * Called when Amazon returns a Purchase Response
     *
     * @param response the purchase response
     */
    @Override
    public final void onPurchaseResponse(PurchaseResponse response) {
        super.onPurchaseResponse(response);
        if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
            PurchaseNotifier notifier = this.notifier;
            // If the notifier has no listener, a successful purchase is neither posted nor
            // reported.
            if (notifier.listener != null) {
                JSONObject receiptJson = new JSONObject();
                try {
                    receiptJson.put("userId", response.getUserId());
                    receiptJson.put("token", response.getReceipt().getPurchaseToken());
                    receiptJson.put("itemType", response.getReceipt().getItemType().toString());
                    receiptJson.put("sku", response.getReceipt().getSku());
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifier.listener.onPurchaseError(2, response.getReceipt().getSku());
                }

                if (response.getReceipt().getItemType() == Item.ItemType.ENTITLED) {
                    EntitlementListener listener = new EntitlementListener(notifier, response);
                    // Flag 0 is Base64.DEFAULT, which breaks long output into lines; the encoded
                    // text becomes the single "receipt" parameter.
                    String encodedReceipt = Base64.encodeToString(receiptJson.toString().getBytes(), 0);
                    FulfillmentService service = FulfillmentService.getInstance();
                    String sku = response.getReceipt().getSku();
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("receipt", encodedReceipt);
                    // Entitled items go to postAmazonIssuePurchase with ResultCallbackAdapter.
                    // Subscriptions below go to postAmazonSubsPurchase with
                    // ResultCallbackAdapterAlt, with the same listener and parameter shape plus a
                    // subscriptionPeriod in the receipt.
                    service.backend.postAmazonIssuePurchase(sku, params, new ResultCallbackAdapter(service, listener));
                } else if (response.getReceipt().getItemType() == Item.ItemType.SUBSCRIPTION) {
                    SubscriptionPeriod subscriptionPeriod = response.getReceipt().getSubscriptionPeriod();
                    JSONObject periodJson = new JSONObject();
                    try {
                        periodJson.put("startDate", PurchaseNotifier.formatDate(subscriptionPeriod.getStartDate()));
                        periodJson.put("endDate", PurchaseNotifier.formatDate(subscriptionPeriod.getEndDate()));
                        receiptJson.put("subscriptionPeriod", periodJson);
                    } catch (JSONException e) {
                        notifier.listener.onPurchaseError(2, response.getReceipt().getSku());
                    }

                    EntitlementListener listener = new EntitlementListener(notifier, response);
                    String encodedReceipt = Base64.encodeToString(receiptJson.toString().getBytes(), 0);
                    FulfillmentService service = FulfillmentService.getInstance();
                    String sku = response.getReceipt().getSku();
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("receipt", encodedReceipt);
                    service.backend.postAmazonSubsPurchase(sku, params, new ResultCallbackAdapterAlt(service, listener));
                } else {
                    // Any other item type, such as CONSUMABLE, is reported to the listener as
                    // error 1, and nothing is posted.
                    notifier.listener.onPurchaseError(1, response.getReceipt().getSku());
                }
            }
        } else {
            // The SKU is read and cleared first, so a new purchase can start; it is null if no
            // purchase was pending.
            String sku = pendingSku;
            pendingSku = null;

            // Traced mapping: INVALID_SKU gives 5, ALREADY_ENTITLED gives 6, and every other
            // unsuccessful status keeps 1.
            int errorCode = 1;
            switch (response.getPurchaseRequestStatus()) {
                case INVALID_SKU:
                    errorCode = 5;
                    break;
                case ALREADY_ENTITLED:
                    errorCode = 6;
                    break;
            }

            this.callback.onResult(errorCode, new IssueRecord(sku));
        }
    }

    /**
     * Called when Amazon returns an Purchase Updates Response
     *
     * @param response the purchase updates response
     */
    @Override
    public final void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        super.onPurchaseUpdatesResponse(response);
        // An unsuccessful status reports 1 with false and leaves the saved offset untouched.
        if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            this.callback.onResult(1, false);
            return;
        }

        // Save the last offset so the next updates request continues from it
        this.context.getSharedPreferences("amazon_update_offset", 0).edit().putString("amazon_update_offset", response.getOffset().toString()).apply();
        // The offset is saved even for an empty page. With no receipts and no revoked SKUs, the
        // result is 0 with false and nothing is posted.
        if (response.getReceipts().isEmpty() && response.getRevokedSkus().isEmpty()) {
            this.callback.onResult(0, false);
        } else {
            PurchaseNotifier notifier = this.notifier;
            // The listener hears 0 here, before the backend call; in this class, code 0 in
            // onPurchaseUpdatesError maps to onResult(0, true).
            if (notifier.listener != null) {
                notifier.listener.onPurchaseUpdatesError(0);
            }

            // Each receipt is Base64-encoded on its own and placed in "receipts", then the whole
            // request object is encoded again. Two receipts fill indices 0 and 1. Revoked SKUs
            // only decide whether a page is posted; they are not sent.
            JSONArray array = new JSONArray();
            JSONObject requestJson = new JSONObject();

            try {
                int index = 0;
                for (Receipt receipt : response.getReceipts()) {
                    JSONObject receiptJson = new JSONObject();

                    receiptJson.put("sku", receipt.getSku());
                    receiptJson.put("token", receipt.getPurchaseToken());
                    receiptJson.put("itemType", receipt.getItemType().toString());
                    receiptJson.put("userId", response.getUserId());

                    if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
                        JSONObject periodJson = new JSONObject();
                        periodJson.put("startDate", PurchaseNotifier.formatDate(receipt.getSubscriptionPeriod().getStartDate()));
                        periodJson.put("endDate", PurchaseNotifier.formatDate(receipt.getSubscriptionPeriod().getEndDate()));
                        receiptJson.put("subscriptionPeriod", periodJson);
                    }

                    byte[] encoded = Base64.encode(receiptJson.toString().getBytes(), 0);
                    array.put(index++, new String(encoded));
                }

                requestJson.put("receipts", array);
            } catch (JSONException e) {
                notifier.listener.onPurchaseUpdatesError(2);
                e.printStackTrace();
            }

            String finalJson = Base64.encodeToString(requestJson.toString().getBytes(), 0);

            UpdatesListener listener = new UpdatesListener(notifier);
            FulfillmentService service = FulfillmentService.getInstance();
            Map<String, Object> params = new HashMap<>(1);
            params.put("updates", finalJson);
            service.backend.postUpdateAmazonPurchases(params, new TaskCallback(service, listener));
            // When Amazon reports more, restorePurchases requests again using the offset saved
            // above, so paging continues from this page rather than from the start.
            if (response.isMore()) {
                restorePurchases();
            }
        }
    }

    @Override
    public final void onItemDataResponse(ItemDataResponse itemDataResponse) {
        super.onItemDataResponse(itemDataResponse);
        // A FAILED status or an empty item map both give 1 with a null collection; the cast picks
        // the Collection overload of onResult.
        if (itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED || itemDataResponse.getItemData().isEmpty()) {
            this.callback.onResult(1, (Collection<IssueRecord>) null);
        } else {
            Set<IssueRecord> records = new HashSet<>();
            for (Map.Entry<String, Item> entry : itemDataResponse.getItemData().entrySet()) {
                Item item = entry.getValue();
                // ENTITLED maps to 0, SUBSCRIPTION to 1 and CONSUMABLE to 2; any other type stays
                // -1.
                int itemType = -1;
                switch (item.getItemType()) {
                    case ENTITLED:
                        itemType = 0;
                        break;
                    case SUBSCRIPTION:
                        itemType = 1;
                        break;
                    case CONSUMABLE:
                        itemType = 2;
                        break;
                }

                records.add(new IssueRecord(entry.getKey(), itemType, item.getPrice()));
            }

            this.callback.onResult(0, records);
        }
    }

    @Override
    public final void initialize(Context context, String backendUrl, PurchaseResultCallback callback) {
        this.callback = callback;
        this.notifier = new PurchaseNotifier(this);

        PurchasingManager.registerObserver(this);
        // Success 0 is reported at once, without waiting for any store response.
        this.callback.onResult(0);
        this.context = context;

        pendingSku = null;
    }

    @Override
    public final void purchase(Activity activity, IssueRecord record, String sku) {
        // If a purchase is already pending, 2 is reported for the new record, and then execution
        // goes on: pendingSku is replaced and a request starts. The request uses record.sku, not
        // the sku argument.
        if (pendingSku != null) {
            this.callback.onResult(2, record);
        }

        pendingSku = record.sku;
        PurchasingManager.initiatePurchaseRequest(record.sku);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void restorePurchases() {
        pendingSku = null;
        // Resumes from the offset saved by onPurchaseUpdatesResponse, or starts from
        // Offset.BEGINNING when none is stored, as after onPurchaseUpdatesError removes it.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("amazon_update_offset", 0);
        Offset offset = Offset.BEGINNING;
        String savedOffset = sharedPreferences.getString("amazon_update_offset", null);

        if (savedOffset != null) {
            offset = Offset.fromString(savedOffset);
        }

        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
    }

    @Override
    public final boolean isSupported(IssueRecord record) {
        // Always throws UnsupportedOperationException, for every record.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void requestItemData(Collection<IssueRecord> records) {
        // Duplicate SKUs collapse in the set. When records is empty, 1 is reported with that same
        // collection and no request is made.
        Set<String> skuSet = new HashSet<>();

        for (IssueRecord record : records) {
            skuSet.add(record.sku);
        }

        if (skuSet.isEmpty()) {
            this.callback.onResult(1, records);
        } else {
            PurchasingManager.initiateItemDataRequest(skuSet);
        }
    }

    @Override
    public final void onPurchaseError(int errorrCode, String skuId) {
        pendingSku = null;

        // pendingSku is cleared first. Code 0 passes through as 0; any other code, such as 2 from
        // a JSON failure, is reported as 3.
        switch (errorrCode) {
            case 0:
                this.callback.onResult(errorrCode, new IssueRecord(skuId));
                return;
        }

        this.callback.onResult(3, new IssueRecord(skuId));
    }

    @Override
    public final void onPurchaseUpdatesError(int errorCode) {
        // Code 0 gives 0 with true. Any other code first drops the saved offset, so the next
        // restorePurchases begins at Offset.BEGINNING, and then reports 3 with false.
        switch (errorCode) {
            case 0:
                this.callback.onResult(0, true);
                return;
        }

        this.context.getSharedPreferences("amazon_update_offset", 0).edit().remove("amazon_update_offset").apply();
        this.callback.onResult(3, false);
    }
}
