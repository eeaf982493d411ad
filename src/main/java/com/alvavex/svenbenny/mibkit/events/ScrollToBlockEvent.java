package com.alvavex.svenbenny.mibkit.events;

/**
 * Scrolls the vertical at mPosition to a block and applies the action.
 */
public class ScrollToBlockEvent {
    public int mPosition;
    public String mBlockID;
    /**
     * Free text; sender and handler must agree on the values it can take.
     */
    public String mAction;
}
