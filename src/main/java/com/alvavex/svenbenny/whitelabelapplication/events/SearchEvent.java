package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * The issues search opened or closed.
 */
public class SearchEvent {
    /**
     * true when the search opened, false when it closed.
     */
    public final boolean searchIsOpen;

    public SearchEvent(boolean searchIsOpen) {
        this.searchIsOpen = searchIsOpen;
    }
}
