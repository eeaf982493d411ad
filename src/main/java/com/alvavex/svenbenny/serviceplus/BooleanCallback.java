package com.alvavex.svenbenny.serviceplus;

/**
 * Yes/no outcome of a backend call; onFailure when the call itself failed.
 */
public interface BooleanCallback {
    /**
     * The backend's answer; only reached when the call succeeded.
     */
    void onResult(boolean result);
    /**
     * The call itself failed, so there is no answer.
     */
    void onFailure();
}
