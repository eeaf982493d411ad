package com.alvavex.svenbenny.serviceplus;

import java.util.List;

/**
 * Receives the list gathered by ListSubscriber.
 */
public interface ListCallback {
    /**
     * The list is raw, so its element type is set by the subscriber.
     */
    void onResult(List list);
}
