/*
 * Handles a library load made through getLibrary. It prunes expired products, stores and reports
 * the result, and reports null without logging on failure.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.Library;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class LibraryCallback implements Callback<Library> {
	final FulfillmentService s;
	final LibraryListener l;

	LibraryCallback(FulfillmentService s, LibraryListener l) {
        this.s = s;
        this.l = l;
    }

	public final void success(Library library, Response r) {
		s.library = library;
		s.library = FulfillmentService.pruneExpiredProducts(library);
		l.onLibrary(s.library);
		// Cleared only after onLibrary returns, so a loadLibrary call made inside the listener is
		// dropped.
		s.libraryLoading = false;
	}

	public final void failure(RetrofitError retrofitError) {
		l.onLibrary(null);
        s.libraryLoading = false;
	}
}
