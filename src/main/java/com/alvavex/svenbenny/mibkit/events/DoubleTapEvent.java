package com.alvavex.svenbenny.mibkit.events;

/**
 * A double tap on the vertical at mPosition.
 */
public class DoubleTapEvent {
    /**
     * Unset, it stays 0, which cannot be told apart from a real position 0.
     */
    public int mPosition;
}
