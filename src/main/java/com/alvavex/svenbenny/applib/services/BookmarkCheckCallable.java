package com.alvavex.svenbenny.applib.services;

/**
 * This checks only whole-issue (type 1) bookmarks, never a single vertical.
 */
public final class BookmarkCheckCallable implements rx.functions.Func0 {
	private final FavoritesService service;
	private final String issueId;

	private BookmarkCheckCallable(FavoritesService service, String issueId) {
		this.service = service;
		this.issueId = issueId;
	}

	public static rx.functions.Func0 create(FavoritesService service, String issueId) {
		return new BookmarkCheckCallable(service, issueId);
	}

	@Override
	public final Object call() {
		// The database query runs when call() is invoked, not when the callable is created.
		return rx.Observable.just(Boolean.valueOf(service.isIssueBookmarked(this.issueId)));
	}
}
