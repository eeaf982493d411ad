/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

    private final PurchaseRequestStatus status;
    private final String userId;
    private final Receipt receipt;

    PurchaseResponse(PurchaseRequestStatus status, String userId, Receipt receipt) {
        this.status = status;
        this.userId = userId;
        this.receipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
