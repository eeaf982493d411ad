package com.alvavex.svenbenny.applib.services;

import android.content.ContentValues;

final class FavoritesService$3 extends Thread {
	final FavoritesService service;
	final String issueId;
	final boolean isAvailable;

	FavoritesService$3(FavoritesService service, String issueId, boolean isAvailable) {
		this.service = service;
		this.issueId = issueId;
		this.isAvailable = isAvailable;
	}

	@Override
	public final void run() {
		// Marks every bookmark of the issue as available (or not) on the device.
		ContentValues values = new ContentValues();
		values.put("issue_available", isAvailable);
		service.database.getWritableDatabase().update("bookmarks", values, "issue_id = ?",
				new String[] { issueId });
	}
}
