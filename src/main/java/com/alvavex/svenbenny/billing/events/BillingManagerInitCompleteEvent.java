package com.alvavex.svenbenny.billing.events;

/**
 * Posted once the store service has initialised; a code of 0 means billing is ready.
 */
public class BillingManagerInitCompleteEvent {
    /**
     * Holds the store's code unchanged; BillingClient treats only 0 as connected.
     */
    public final int mResponscode;

    public BillingManagerInitCompleteEvent(int responseCode) {
        mResponscode = responseCode;
    }
}
