package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

/**
 * Receives the subscription products asked for, or onFailure.
 */
public interface SubscriptionListener {
    /**
     * Only the subscription products asked for are delivered.
     */
    void onSubscriptions(List<ServicePlusSubscription> subscriptions);
    /**
     * The subscriptions could not be fetched.
     */
    void onFailure();
}
