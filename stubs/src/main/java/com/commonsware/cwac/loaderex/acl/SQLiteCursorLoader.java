/*
 * Stand-in for CWAC LoaderEx's SQLiteCursorLoader (not served by a registry): loads the rows of one
 * SQL query on the database of a SQLiteOpenHelper, off the main thread, each time the loader starts
 * or is forced.
 */
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private final SQLiteOpenHelper helper;
    private final String sql;
    private final String[] args;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String sql, String[] args) {
        super(context);
        this.helper = helper;
        this.sql = sql;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        // Runs the query here, on the loader's thread, rather than on first use.
        cursor.getCount();
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        // Queries at every start; the library reuses a cursor it holds.
        forceLoad();
    }
}
