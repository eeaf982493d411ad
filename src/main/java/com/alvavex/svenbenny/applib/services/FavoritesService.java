/*
 * A bound service that owns the bookmarks database and serves clients through a Messenger whose
 * IncomingHandler dispatches their requests. The static instance is set between onCreate and
 * onDestroy, and clients holds the reply Messengers that results are sent to. The lookups query
 * the bookmarks table by type: type 2 matches issue and vertical ids, and type 1 matches a
 * download path built from an issue id. AddBookmark and RemoveBookmark are RxJava OnSubscribe
 * bodies. Each emits one value: a row id or -1 for add, and a deletion count for remove.
 * AvailabilityUpdate writes on its own thread.
 */
package com.alvavex.svenbenny.applib.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;

import com.alvavex.svenbenny.applib.favorites.FavoritesDatabase;

import java.io.File;
import java.util.ArrayList;

import rx.Observable.OnSubscribe;
import rx.Subscriber;

public class FavoritesService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static FavoritesService instance;

	/**
	 * The shown code touches this list from the handler, which is created on the service's main
	 * thread, and from callbacks observed on the main thread or run in onPostExecute.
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
		if (!cursor.isClosed()) {
			// moveToFirst is true exactly when at least one row matched.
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

		// Example: for issueId 42 with storage mounted, the second argument is the external
		// downloads folder followed by /my_issues/42.
		Cursor cursor = db.rawQuery("select 1 from bookmarks where type = ? and issue_id = ?",
				selectionArgs);
		boolean result = cursor.moveToFirst();
		cursor.close();

		return result;

	}

	static final class AddBookmark implements OnSubscribe {
		final FavoritesService service;
		final Bundle bundle;

		AddBookmark(FavoritesService service, Bundle bundle) {
			this.service = service;
			this.bundle = bundle;
		}

		@Override
		public final void call(Object o) {
			Subscriber subscriber = (Subscriber) o;

			int type = bundle
					.getInt("favoriteType");
			String issue = bundle.getString("issueID");
			String verticalId = bundle
					.getString("verticalID");

			// Only types 1 and 2 are checked for duplicates; any other type is always inserted.
			// Type 1 rows are keyed by the issue's full path; isIssueBookmarked takes the bare id.
			if (type == 1
					&& service.isIssueBookmarked(new java.io.File(issue).getName())) {
				// -1 means the bookmark already exists; the handler's NonNegativeLongFunction
				// filter drops it, so clients are not notified.
				subscriber.onNext(-1L);
				subscriber.onCompleted();
				return;
			}

			if (type == 2
					&& service.isBookmarked(issue, verticalId)) {
				subscriber.onNext(-1L);
				subscriber.onCompleted();
				return;
			}

			ContentValues newRow = new ContentValues();
			// The type is stored as a string, matching the "1" and "2" arguments the lookups bind.
			newRow.put("type", String.valueOf(type));
			newRow.put("issue_id", issue);
			newRow.put("issue_available", bundle.getBoolean("isLocal"));
			newRow.put("vertical_id", verticalId);
			newRow.put("bookmark_name", bundle.getString("favoriteName"));
			newRow.put("vertical_num", bundle
					.getInt("verticalNumber"));

			SQLiteDatabase db = service.database.getWritableDatabase();
			// insert returns the new row id, or -1 on error, and that value is emitted unchanged.
			long result = db.insert("bookmarks", null, newRow);

			subscriber.onNext(result);
			subscriber.onCompleted();
		}
	}

	static final class RemoveBookmark implements OnSubscribe {
		final FavoritesService service;
		final Bundle bundle;

		RemoveBookmark(FavoritesService service, Bundle bundle) {
			this.service = service;
			this.bundle = bundle;
		}

		@Override
		public final void call(Object o) {
			Subscriber subscriber = (Subscriber) o;

			SQLiteDatabase database = service.database.getWritableDatabase();

			String issueId = bundle.getString("issueID");
			String verticalId = bundle.getString("verticalID");

			int deleted;
			// With a vertical id only that vertical's rows are deleted; without one, every row
			// with that issue id is deleted, whatever its type.
			if (verticalId != null) {
				deleted = database.delete("bookmarks",
						"issue_id = ? and vertical_id = ?",
						new String[] { issueId, verticalId });
			} else {
				deleted = database.delete("bookmarks",
						"issue_id = ?",
						new String[] { issueId });
			}

			// Emits the number of rows deleted; PositiveIntFunction later drops a zero.
			subscriber.onNext(deleted);
			subscriber.onCompleted();
		}
	}

	static final class AvailabilityUpdate extends Thread {
		final FavoritesService service;
		final String issueId;
		final boolean isAvailable;

		AvailabilityUpdate(FavoritesService service, String issueId, boolean isAvailable) {
			this.service = service;
			this.issueId = issueId;
			this.isAvailable = isAvailable;
		}

		@Override
		public final void run() {
			// Marks every bookmark of the issue as available (or not) on the device.
			ContentValues values = new ContentValues();
			values.put("issue_available", isAvailable);
			// Nothing is reported back; the update runs and the thread ends.
			service.database.getWritableDatabase().update("bookmarks", values, "issue_id = ?",
					new String[] { issueId });
		}
	}
}
