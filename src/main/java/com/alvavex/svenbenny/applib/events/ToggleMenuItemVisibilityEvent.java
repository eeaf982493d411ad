package com.alvavex.svenbenny.applib.events;

/**
 * Shows (View.VISIBLE) or hides (View.GONE) the reader's action bar items.
 */
public class ToggleMenuItemVisibilityEvent {
    public int visibility;

    /**
     * Takes View constants; AlertsFragment posts GONE on create and VISIBLE on destroy.
     */
    public ToggleMenuItemVisibilityEvent(int visibility) {
        this.visibility = visibility;
    }
}
