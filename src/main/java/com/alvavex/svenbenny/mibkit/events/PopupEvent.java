package com.alvavex.svenbenny.mibkit.events;

/**
 * An action (open, close or toggle) for the popup block mPopup.
 */
public class PopupEvent {
    public String mPopup;
    /**
     * Open, close and toggle arrive as plain strings, so their spelling must match exactly.
     */
    public String mAction;
}
