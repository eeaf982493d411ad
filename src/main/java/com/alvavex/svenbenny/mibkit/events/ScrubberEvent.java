package com.alvavex.svenbenny.mibkit.events;

/**
 * An action for the scrubber such as "off".
 */
public class ScrubberEvent {
    /**
     * No constants exist for actions, so callers pass literals such as "off".
     */
    public String mAction;
}
