package com.alvavex.svenbenny.applib.events;

/**
 * Posted once the now-reading issue has been parsed.
 */
public class MIBIssueAvailableEvent {
}
