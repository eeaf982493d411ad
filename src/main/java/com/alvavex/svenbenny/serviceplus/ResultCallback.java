package com.alvavex.svenbenny.serviceplus;

/**
 * Outcome of a backend call whose response body is ignored.
 */
public interface ResultCallback {
    /**
     * The call succeeded, and its body is ignored.
     */
    void onSuccess();
    /**
     * The call failed.
     */
    void onFailure();
}
