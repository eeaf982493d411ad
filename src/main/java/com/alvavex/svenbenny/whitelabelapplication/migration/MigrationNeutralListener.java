package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

/**
 * Closes the login-required dialog; the migration is offered again on the next visit.
 */
public final class MigrationNeutralListener implements DialogInterface.OnClickListener {
    final LegacyIssueMigration migration;

    public MigrationNeutralListener(LegacyIssueMigration migration) {
        this.migration = migration;
    }

    /**
     * Only lets the screen rotate again; the legacy database stays, which is why the migration is
     * offered again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Activity) migration.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
