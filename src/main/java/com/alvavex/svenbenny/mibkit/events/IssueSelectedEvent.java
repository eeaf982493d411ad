package com.alvavex.svenbenny.mibkit.events;

/**
 * The issue shown in the reader; no GUID when there is none.
 */
public class IssueSelectedEvent {
    /**
     * Handlers must allow null here.
     */
    public String mIssueGUID;
}
