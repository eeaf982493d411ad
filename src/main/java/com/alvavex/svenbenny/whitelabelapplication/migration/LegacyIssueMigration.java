package com.alvavex.svenbenny.whitelabelapplication.migration;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the issues an older version of the app downloaded (listed in its database elMorro.sqlite,
 * table issues, column path) into the issues directory, once the user agrees. The offer ends, and
 * the screen may rotate again, when the migration is finished or declined.
 */
public final class LegacyIssueMigration {
    public static final String TAG = LegacyIssueMigration.class.getSimpleName();
    static final String DATABASE = "elMorro.sqlite";

    public final Context context;
    final String issuesDirectory;
    /**
     * Path strings, e.g. from loadLegacyIssues; set them before migrate, which casts every element
     * to String.
     */
    public List legacyIssues;

    public LegacyIssueMigration(Activity activity, String issuesDirectory) {
        this.context = activity;
        this.issuesDirectory = issuesDirectory;
    }

    public List loadLegacyIssues() {
        List<String> issues = new ArrayList<>();
        // A missing database file makes openDatabase throw rather than give an empty list.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("select path from issues", null);
        while (cursor.moveToNext()) {
            issues.add(cursor.getString(0));
        }
        cursor.close();
        database.close();
        return issues;
    }

    void migrate() {
        for (Object path : legacyIssues) {
            File issue = new File((String) path);
            // Each folder keeps its own name: a legacy path ending in 42 moves to
            // issuesDirectory/42.
            issue.renameTo(new File(issuesDirectory, issue.getName()));
        }
        // The offer ends before the product list is refreshed.
        finishMigration();
        ProductManager.getInstance().refresh(false);
    }

    public void finishMigration() {
        // loadLegacyIssues reads this file, so deleting it is what keeps the offer from returning.
        context.deleteDatabase(DATABASE);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
