package com.alvavex.svenbenny.applib.events;

/**
 * Asks the reader to open the issue at mMIBPath, optionally at a start vertical.
 */
public class LoadNewMIBEvent {
    public String mMIBPath;
    /**
     * Start fields left unset stay 0 or null.
     */
    public int mStartVertical;
    public String mStartVerticalId;
    public String mStartBlockId;
}
