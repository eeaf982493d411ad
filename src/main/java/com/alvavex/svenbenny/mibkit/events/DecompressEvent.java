package com.alvavex.svenbenny.mibkit.events;

/**
 * Progress of unzipping an MIB: started, per entry, done with its result.
 */
public class DecompressEvent {
    public String mMIBPath;
    public String mDecompressPath;
    public boolean isStarted;
    public boolean isDone;
    /**
     * Meaningful only once isDone is set; until then it stays false.
     */
    public boolean result;
    public int mProgress;
    public int mNumOfEntries;
}
