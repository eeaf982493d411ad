package com.alvavex.svenbenny.mibkit.events;

/**
 * A link to a screen of the app.
 */
public class InternalLinkEvent {
    /**
     * Stored as given; nothing here checks that the destination names a screen.
     */
    public String mDestination;
}
