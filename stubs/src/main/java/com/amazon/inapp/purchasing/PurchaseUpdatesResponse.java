/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing; not served by a registry).
 * It answers unpaid: no item is known, nothing is owned and every purchase fails.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final PurchaseUpdatesRequestStatus status;
    private final String userId;
    private final Offset offset;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;
    private final boolean more;

    PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, String userId, Offset offset, Set<Receipt> receipts,
                            Set<String> revokedSkus, boolean more) {
        this.status = status;
        this.userId = userId;
        this.offset = offset;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.more = more;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public Offset getOffset() {
        return offset;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }

    public boolean isMore() {
        return more;
    }
}
