/*
 * Opens favorites.db at schema version 1 and creates the bookmarks table the first time the
 * database is opened.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The bookmarks table: type "1" bookmarks a whole issue, type "2" one vertical of it.
 */
public class FavoritesDatabase extends SQLiteOpenHelper {
    public FavoritesDatabase(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bookmarks (_id integer primary key autoincrement, type text, issue_id text, issue_available integer, vertical_id text, bookmark_name text, vertical_num integer)");
    }

    /**
     * With the version fixed at 1 there is nothing to migrate, so this is empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
