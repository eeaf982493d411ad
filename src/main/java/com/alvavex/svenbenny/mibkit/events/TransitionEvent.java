package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.model.ImageSpec;

/**
 * This event carries a list position and an optional transition image.
 */
public class TransitionEvent {
    public int mPosition;

    public ImageSpec mTransition;

    public TransitionEvent(){
        // -1 means no position has been set.
        mPosition = -1;
        mTransition = null;
    }
}
