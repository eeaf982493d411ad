package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Asks for an MIB file to be unpacked into a directory.
 */
public class DecompressIssueEvent {
    /**
     * The path of the packed file and the directory to unpack it into.
     */
    public String mMIBFilePath;
    public String mDestinationDirectory;
}
