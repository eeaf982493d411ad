package com.alvavex.svenbenny.mibkit.events;

/**
 * A vertical of an issue finished downloading; mPosition is its place in the issue.
 */
public class VerticalDownloadedEvent {
    public String mIssueUrl;
    public String mVerticalId;
    public int mPosition;

    /**
     * Stores the values as given; the position and id are not checked against each other.
     */
    public VerticalDownloadedEvent(String issueUrl, String verticalId, int position) {
        mIssueUrl = issueUrl;
        mVerticalId = verticalId;
        mPosition = position;
    }
}
