package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.services.download.DownloadListener;

/**
 * Asks for a vertical of an issue to be downloaded; the listener, if any, gets its progress.
 */
public class DownloadVerticalEvent {
    public String mIssueUrl;
    public String mUserAgent;
    public String mIssuePath;
    public String mVerticalId;
    public DownloadListener mListener;
    /**
     * Passed on unchanged; its scale is set by whoever handles the event.
     */
    public int mPriority;

    /**
     * All fields are stored as given, nulls included; nothing is checked.
     */
    public DownloadVerticalEvent(String issueUrl, String userAgent, String issuePath, String verticalId,
            DownloadListener listener, int priority) {
        mIssueUrl = issueUrl;
        mUserAgent = userAgent;
        mIssuePath = issuePath;
        mVerticalId = verticalId;
        mListener = listener;
        mPriority = priority;
    }
}
