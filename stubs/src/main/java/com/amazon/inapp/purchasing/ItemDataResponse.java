/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;

public final class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, FAILED, SUCCESSFUL_WITH_UNAVAILABLE_SKUS }

    private final ItemDataRequestStatus status;
    private final Map<String, Item> itemData;

    ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData) {
        this.status = status;
        this.itemData = itemData;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}
