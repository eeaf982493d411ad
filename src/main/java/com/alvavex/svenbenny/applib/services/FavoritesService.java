package com.alvavex.svenbenny.applib.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;

import com.alvavex.svenbenny.applib.favorites.FavoritesDatabase;

import java.io.File;
import java.util.ArrayList;

public class FavoritesService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static FavoritesService instance;

	/**
	 * Clients are added and removed by handler messages, and dropped when a send to them fails.
	 */
	ArrayList<Messenger> clients = new ArrayList<Messenger>();
	final Messenger messenger = new Messenger(new IncomingHandler(this));

	public FavoritesDatabase database;

	public static FavoritesService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		database = new FavoritesDatabase(getApplicationContext());
		instance = this;
	}

	@Override
	public void onDestroy() {
		// The database is closed before its reference is dropped, so no open handle is lost.
		database.close();
		database = null;
		instance = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	public final boolean isBookmarked(String issueId, String verticalId) {
		SQLiteDatabase db = database.getReadableDatabase();
		boolean result = false;
		// Type 2 rows bookmark a single vertical of an issue.
		String[] selectionArgs = { "2",
				issueId, verticalId };
		Cursor cursor = db.rawQuery("select 1 from bookmarks where type = ? and issue_id = ? and vertical_id= ?",
				selectionArgs);
		// If the cursor is already closed, the result stays false.
		if (!cursor.isClosed()) {
			result = cursor.moveToFirst();
		}
		cursor.close();

		return result;

	}

	public final boolean isIssueBookmarked(String issueId) {
		SQLiteDatabase db = database.getReadableDatabase();

		// The same folder FulfillmentService downloads into: external storage when mounted.
		File downloadDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? this.getApplicationContext()
				.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : this.getApplicationContext().getFilesDir();

		// Type 1 rows bookmark a whole issue by its download path.
		String[] selectionArgs = { "1",
				downloadDir + File.separator + "my_issues"
						+ File.separator + issueId };

		Cursor cursor = db.rawQuery("select 1 from bookmarks where type = ? and issue_id = ?",
				selectionArgs);
		// moveToFirst is true only when at least one row matches.
		boolean result = cursor.moveToFirst();
		cursor.close();

		return result;

	}

}
