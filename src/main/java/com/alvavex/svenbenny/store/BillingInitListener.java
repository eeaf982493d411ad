/*
 * Told once billing setup has finished, with whether it succeeded.
 */
package com.alvavex.svenbenny.store;

public interface BillingInitListener {

    void onComplete(boolean success);
}
