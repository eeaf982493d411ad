/*
 * Builds a deferred bookmark check for one issue: each call asks the FavoritesService afresh and
 * wraps the boolean answer in a one-item Observable.
 */
package com.alvavex.svenbenny.applib.services;

public final class FavoriteQuery implements rx.functions.Func0 {
	private final FavoritesService service;
	private final String issueId;

	private FavoriteQuery(FavoritesService service, String issueId) {
		this.service = service;
		this.issueId = issueId;
	}

	public static rx.functions.Func0 create(FavoritesService service, String issueId) {
		return new FavoriteQuery(service, issueId);
	}

	@Override
	public final Object call() {
		// The lookup runs here, at call time, not when the query is created.
		return rx.Observable.just(Boolean.valueOf(service.isIssueBookmarked(this.issueId)));
	}
}
