/*
 * Carries a request to change which DownloadListener follows the download of one vertical,
 * identified by issue URL and vertical id, with the kind of change given as an int action.
 */
package com.alvavex.svenbenny.mibkit.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.alvavex.svenbenny.mibkit.services.download.DownloadListener;

/**
 * Changes the listener of a vertical's download; action 1 removes it.
 */
public class VerticalDownloadListenerEvent {
    /**
     * Source-retained marker for the action parameter; it lists no allowed values and is gone at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}

    public int mAction;
    public DownloadListener mListener;
    public String mIssueUrl;
    public String mVerticalId;

    public VerticalDownloadListenerEvent(@Action int action, DownloadListener listener,
            String issueUrl, String verticalId) {
        mAction = action;
        mListener = listener;
        mIssueUrl = issueUrl;
        mVerticalId = verticalId;
    }
}
