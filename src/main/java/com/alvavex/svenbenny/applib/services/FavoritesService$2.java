package com.alvavex.svenbenny.applib.services;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import rx.Observable.OnSubscribe;
import rx.Subscriber;

final class FavoritesService$2 implements OnSubscribe {
	final FavoritesService service;
	final Bundle bundle;

	FavoritesService$2(FavoritesService service, Bundle bundle) {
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
		// With a vertical id, only that vertical's rows are deleted; without one, every row for
		// the issue goes, whatever its type.
		if (verticalId != null) {
			deleted = database.delete("bookmarks",
					"issue_id = ? and vertical_id = ?",
					new String[] { issueId, verticalId });
		} else {
			deleted = database.delete("bookmarks",
					"issue_id = ?",
					new String[] { issueId });
		}

		// This is the count of deleted rows, which is zero when nothing matched.
		subscriber.onNext(deleted);
		subscriber.onCompleted();
	}
}
