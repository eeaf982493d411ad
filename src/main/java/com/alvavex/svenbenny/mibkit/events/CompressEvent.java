package com.alvavex.svenbenny.mibkit.events;

/**
 * Progress of zipping a folder into an MIB: started, per entry, done.
 */
public class CompressEvent {
    public String mSourceDir;
    public String mMIBPath;
    public boolean isStarted;
    public boolean isDone;
    public boolean result;
    public int mProgress;
    public int mNumOfEntries;
    /**
     * A long, so byte counts above 2,147,483,647 do not overflow.
     */
    public long mProcessedBytes;
}
