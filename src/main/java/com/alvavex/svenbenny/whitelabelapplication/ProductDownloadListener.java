package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Hears one product's changes: its state, its download bytes and its unpacking progress.
 */
public interface ProductDownloadListener {

    void refreshState();

    /**
     * Bytes so far of the total.
     */
    void onDownloadProgress(long downloaded, long total);

    /**
     * For example, a progress of 30 with a max of 120 is 25%.
     */
    void onDownloadStatus(int progress, int max);
}
