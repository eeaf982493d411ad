package com.alvavex.svenbenny.applib.services;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import rx.Observable.OnSubscribe;
import rx.Subscriber;

final class FavoritesService$1 implements OnSubscribe {
	final FavoritesService service;
	final Bundle bundle;

	FavoritesService$1(FavoritesService service, Bundle bundle) {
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
			// -1 stands for an existing bookmark; the caller's NonNegativeLongFunction filter
			// drops it.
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
		// The type is stored as text, which matches the string "1" and "2" arguments used in the
		// lookups.
		newRow.put("type", String.valueOf(type));
		newRow.put("issue_id", issue);
		newRow.put("issue_available", bundle.getBoolean("isLocal"));
		newRow.put("vertical_id", verticalId);
		newRow.put("bookmark_name", bundle.getString("favoriteName"));
		newRow.put("vertical_num", bundle
				.getInt("verticalNumber"));

		SQLiteDatabase db = service.database.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert looks the same as a
		// duplicate downstream.
		long result = db.insert("bookmarks", null, newRow);

		subscriber.onNext(result);
		subscriber.onCompleted();
	}
}
