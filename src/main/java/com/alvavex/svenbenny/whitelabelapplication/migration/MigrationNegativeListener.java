package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.content.DialogInterface;

/**
 * The user declined: the legacy issues stay where they are and are not offered again.
 */
public final class MigrationNegativeListener implements DialogInterface.OnClickListener {
    final LegacyIssueMigration migration;

    public MigrationNegativeListener(LegacyIssueMigration migration) {
        this.migration = migration;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes the legacy database, so the offer does not return, and lets the screen rotate
        // again.
        migration.finishMigration();
    }
}
