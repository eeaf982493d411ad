package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.services.download.DownloadListener;

/**
 * Changes the listener of a vertical's download; action 1 removes it.
 */
public class VerticalDownloadListenerEvent {
    public int mAction;
    public DownloadListener mListener;
    public String mIssueUrl;
    public String mVerticalId;

    public VerticalDownloadListenerEvent(@VerticalDownloadListenerEvent$Action int action, DownloadListener listener,
            String issueUrl, String verticalId) {
        mAction = action;
        mListener = listener;
        mIssueUrl = issueUrl;
        mVerticalId = verticalId;
    }
}
