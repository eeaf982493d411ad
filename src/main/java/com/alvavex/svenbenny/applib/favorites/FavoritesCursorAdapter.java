/*
 * Binds each cursor row's columns named in from to the views whose ids are in to, inside the given
 * layout, passing every argument on to SimpleCursorAdapter.
 */
package com.alvavex.svenbenny.applib.favorites;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Shows the rows of the bookmarks table.
 */
public class FavoritesCursorAdapter extends SimpleCursorAdapter {
    public FavoritesCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
