/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

public final class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final ItemType itemType;
    private final String price;

    Item(ItemType itemType, String price) {
        this.itemType = itemType;
        this.price = price;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }
}
