package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Asks for the subscriptions dialog.
 */
public class SubscriptionPopupEvent {
}
