package com.alvavex.svenbenny.serviceplus;

/**
 * Callback pair for a task; onStart comes before onFinish.
 */
public interface TaskListener {
    void onStart();
    void onFinish();
}
