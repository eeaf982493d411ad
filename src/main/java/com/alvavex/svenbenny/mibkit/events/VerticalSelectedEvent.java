package com.alvavex.svenbenny.mibkit.events;

/**
 * The vertical at mPosition of the issue mIssueGUID became the current one.
 */
public class VerticalSelectedEvent {
    /**
     * Unset, it stays 0, which cannot be told apart from a real position 0.
     */
    public int mPosition;
    public String mIssueGUID;
}
