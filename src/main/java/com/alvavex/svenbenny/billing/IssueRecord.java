package com.alvavex.svenbenny.billing;

/**
 * One store item: its SKU, its type (0 issue, 1 subscription, 2 consumable, -1 unknown) and, once
 * the store has answered a details request, its price. Records are equal when their SKUs are.
 */
public class IssueRecord {
    /**
     * The SKU is the record's identity. Records with one SKU but different types or prices are
     * equal and collapse in a set.
     */
    public final String sku;
    public int type;
    public String price;
    public String priceMicros;
    public String currencyCode;

    public IssueRecord(String sku) {
        this(sku, -1);
    }

    public IssueRecord(String sku, int type) {
        this(sku, type, null);
    }

    public IssueRecord(String sku, int type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    /**
     * The store's item type names: "inapp" is 0 and "subs" is 1; anything else, null included, is
     * -1.
     */
    public static int typeFromString(String type) {
        if ("inapp".equals(type)) {
            return 0;
        }
        return "subs".equals(type) ? 1 : -1;
    }

    @Override
    public boolean equals(Object o) {
        // Two null SKUs are equal; no field other than sku is compared.
        return o instanceof IssueRecord && (sku == null ? ((IssueRecord) o).sku == null : sku.equals(((IssueRecord) o).sku));
    }

    @Override
    public int hashCode() {
        return sku != null ? sku.hashCode() : 0;
    }
}
