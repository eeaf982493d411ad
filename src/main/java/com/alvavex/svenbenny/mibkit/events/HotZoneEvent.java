package com.alvavex.svenbenny.mibkit.events;

/**
 * A tap in one of the hot zones at the page edges.
 */
public class HotZoneEvent {
    /**
     * No constants exist for zone numbers here; sender and handler must agree on them.
     */
    public int mZone;
}
