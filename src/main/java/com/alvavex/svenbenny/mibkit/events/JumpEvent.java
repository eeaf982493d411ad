package com.alvavex.svenbenny.mibkit.events;

/**
 * A jump to a path in the issue, or to a vertical by position.
 */
public class JumpEvent {
    /**
     * Both fields may be set; nothing here says which one wins when they disagree.
     */
    public String mPath;
    public int mVerticalPosition;
}
