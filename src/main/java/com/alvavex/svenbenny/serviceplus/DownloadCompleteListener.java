package com.alvavex.svenbenny.serviceplus;

/**
 * Outcome of reporting a finished issue download to the backend.
 */
public interface DownloadCompleteListener {
    /**
     * The backend recorded the download.
     */
    void onSuccess();
    /**
     * Reporting failed.
     */
    void onFailure();
}
