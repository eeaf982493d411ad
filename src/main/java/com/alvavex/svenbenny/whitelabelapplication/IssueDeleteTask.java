package com.alvavex.svenbenny.whitelabelapplication;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Deletes the folder of a downloaded issue off the main thread.
 */
public final class IssueDeleteTask extends Thread {
    final File directory;

    public IssueDeleteTask(ProductManager manager, File directory) {
        this.directory = directory;
    }

    @Override
    public void run() {
        // Never throws. A missing or locked folder just stays as it is.
        FileUtils.deleteQuietly(directory);
    }
}
