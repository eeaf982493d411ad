/*
 * Keeps the shared LegacyIssueMigration and a prepared login dialog. It reads FulfillmentService's
 * session token at click time, not at construction, so a login made while the dialog was open
 * still counts.
 */
package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvavex.svenbenny.serviceplus.FulfillmentService;

/**
 * The user agreed: without a login the login-required dialog shows instead, else the issues move.
 */
public final class MigrationPositiveListener implements DialogInterface.OnClickListener {
    final LegacyIssueMigration migration;
    final AlertDialog.Builder loginRequired;

    public MigrationPositiveListener(LegacyIssueMigration migration, AlertDialog.Builder loginRequired) {
        this.migration = migration;
        this.loginRequired = loginRequired;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (FulfillmentService.getInstance().sessionToken == null) {
            // Builder.show creates and shows a new dialog each time. finishMigration is not called
            // on this path, so the legacy issues stay in place.
            loginRequired.show();
        } else {
            // migrate loops over migration.legacyIssues, so that list must be set before the user
            // can click.
            migration.migrate();
        }
    }
}
