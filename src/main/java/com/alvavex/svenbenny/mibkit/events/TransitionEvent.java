package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.model.Transition;

/**
 * This event carries a list position and an optional transition.
 */
public class TransitionEvent {
    public int mPosition;

    public Transition mTransition;

    public TransitionEvent(){
        // -1 means no position has been set.
        mPosition = -1;
        mTransition = null;
    }
}
