package com.alvavex.svenbenny.mibkit.events;

/**
 * Fires the clickable area with id mTriggerId.
 */
public class TriggerEvent {
    public String mTriggerId;
}
