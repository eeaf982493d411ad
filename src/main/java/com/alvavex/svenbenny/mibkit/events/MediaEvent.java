package com.alvavex.svenbenny.mibkit.events;

/**
 * An action for the media item with id mMediaId.
 */
public class MediaEvent {
    public String mMediaId;
    /**
     * No constants exist for actions here; sender and handler must spell them alike.
     */
    public String mAction;
}
