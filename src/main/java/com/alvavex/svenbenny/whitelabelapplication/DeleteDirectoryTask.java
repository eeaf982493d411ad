package com.alvavex.svenbenny.whitelabelapplication;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Deletes a directory and everything under it off the main thread.
 */
final class DeleteDirectoryTask extends AsyncTask<Void, Void, Void> {
    private final String path;

    DeleteDirectoryTask(String path) {
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Failures are silent and a missing directory is fine, so nothing reports the outcome.
        FileUtils.deleteQuietly(new File(path));
        return null;
    }
}
