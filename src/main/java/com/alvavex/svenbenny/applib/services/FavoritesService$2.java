package com.alvavex.svenbenny.applib.services;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import f.b_2;
import f.i_2;

final class FavoritesService$2 implements b_2 {
	final FavoritesService service;
	final Bundle bundle;

	FavoritesService$2(FavoritesService service, Bundle bundle) {
		this.service = service;
		this.bundle = bundle;
	}

	@Override
	public final void call(Object o) {
		i_2 subscriber = (i_2) o;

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
		subscriber.a(deleted);
		subscriber.a();
	}
}
