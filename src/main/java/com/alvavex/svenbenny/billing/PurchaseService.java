package com.alvavex.svenbenny.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * A store's purchase flow (Amazon or Google Play). initialize must run before anything else; the
 * results go to the callback given to it.
 */
public interface PurchaseService {

    /**
     * Every later result arrives through this callback, not through return values, so it must be
     * given before any other call.
     */
    void initialize(Context context, String backendUrl, PurchaseResultCallback callback);

    void purchase(Activity activity, IssueRecord record, String sku);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void restorePurchases();

    /** Whether the record is owned; a store that cannot tell throws UnsupportedOperationException. */
    boolean isSupported(IssueRecord record);

    void requestItemData(Collection<IssueRecord> records);
}
