package com.alvavex.svenbenny.serviceplus;

/**
 * Outcome of a backend call: onSuccess when it went through, onFailure when it failed.
 */
public interface TaskListener {
    void onSuccess();
    void onFailure();
}
