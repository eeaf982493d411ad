package com.alvavex.svenbenny.mibkit.events;

/**
 * A bookmark of a vertical of an issue.
 */
public class FavoriteEvent {
    public String mIssueID;
    public String mVerticalID;
    /**
     * Both the ID and the position name the vertical; nothing here keeps them consistent.
     */
    public int mVerticalPosition;
}
