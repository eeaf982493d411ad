package com.alvavex.svenbenny.applib.events;

/**
 * Asks the reader to show the screen with the given drawer tag.
 */
public class SwitchFragmentEvent {
    public String fragment;

    /**
     * The tag is stored as given; null is not checked.
     */
    public SwitchFragmentEvent(String fragment) {
        this.fragment = fragment;
    }
}
