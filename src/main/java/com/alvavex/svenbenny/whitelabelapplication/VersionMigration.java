/*
 * Runs a one-time cleanup keyed by the version string stored in svenbenny_update_prefs, with 6.1.0
 * written as the done marker.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Deletes the downloaded issues when the stored app version is older than 5.4.0.
 */
public final class VersionMigration {
    private static final AppVersion targetVersion = new AppVersion(5, 4, 0);

    static void migrate(final Context context) {
        final SharedPreferences appPrefs = context.getSharedPreferences("svenbenny_update_prefs", Context.MODE_PRIVATE);
        final String stored = appPrefs.getString("svenbenny_version", null);

        AppVersion storedVersion;

        // A missing entry is written at once and treated as 0.0.0, so a first run still deletes
        // my_issues.
        if (stored == null) {
            // No version stored yet
            appPrefs.edit().putString("svenbenny_version", "6.1.0").apply();
            storedVersion = new AppVersion("0.0.0");
        } else {
            if (stored.equals("6.1.0")) {
                // Migration already done
                return;
            }
            storedVersion = new AppVersion(stored);
        }

        // Example: a stored 5.3.9 compares below 5.4.0, and the issues directory is deleted; 5.4.0
        // or later skips the deletion.
        if (storedVersion.compareTo(targetVersion) < 0) {
            final File externalFileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Without external storage the method returns before writing the marker below, so a
            // stored older version is checked again on the next call.
            if (externalFileDir == null) {
                return;
            }

            // delete directory
            new DeleteDirectoryTask(externalFileDir.getAbsolutePath() + File.separator + "my_issues").execute();
        }

        appPrefs.edit().putString("svenbenny_version", "6.1.0").apply();
    }
}
