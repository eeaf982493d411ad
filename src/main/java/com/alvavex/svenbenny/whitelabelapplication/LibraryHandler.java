/*
 * Handler that applies favourite changes to products: message 3 marks an issue as favourite and 4
 * clears it. The issue is named by an id string that starts with the issues directory. The handler
 * holds its ProductManager only weakly, so messages that arrive after the manager is gone are
 * dropped.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import java.lang.ref.WeakReference;

final class LibraryHandler extends Handler {
    WeakReference<ProductManager> managerRef;

    public LibraryHandler(ProductManager manager) {
        managerRef = new WeakReference<>(manager);
    }

    @Override
    public final void handleMessage(Message msg) {
        ProductManager manager = managerRef.get();
        if (manager != null) {
            String issueIDPrefix = FulfillmentService.getInstance().issuesDirectory;
            Bundle data = msg.getData();
            String issueID = data.getString("issueID");
            String verticalID = data.getString("verticalID");

            // Messages that carry a verticalID, or that lack an issue id or a directory, are
            // ignored.
            if (!TextUtils.isEmpty(issueID) && !TextUtils.isEmpty(issueIDPrefix) && verticalID == null) {
                int id;
                try {
                    // Example: directory d and issueID d42 leave "42", which is parsed to 42;
                    // anything non-numeric is logged and the message is dropped.
                    id = Integer.valueOf(issueID.replace(issueIDPrefix, ""));
                } catch (NumberFormatException e) {
                    DebugLog.e(ProductManager.TAG, "Unable to get issue id from favorite id");
                    return;
                }
                ProductInfo info = manager.products.findById(id, 0);
                if (info == null) {
                    return;
                }
                switch (msg.what) {
                    case 3:
                        info.setFavorite(true);
                        break;
                    case 4:
                        info.setFavorite(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
