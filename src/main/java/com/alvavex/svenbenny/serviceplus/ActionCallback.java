package com.alvavex.svenbenny.serviceplus;

/**
 * Outcome of a backend action that returns no data.
 */
public interface ActionCallback {
    /**
     * Called when the action went through.
     */
    void onSuccess();
    /**
     * Called when the action failed.
     */
    void onFailure();
}
