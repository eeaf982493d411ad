/*
 * Receives the library loaded through getLibraryCached. It prunes expired products, stores the
 * result in the service and hands it to the listener, then clears libraryLoading. A failure is
 * logged and reported to the listener as a null library.
 */
package com.alvavex.svenbenny.serviceplus;

import android.util.Log;

import com.alvavex.svenbenny.serviceplus.pojos.Library;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class CachedLibraryCallback implements Callback<Library> {
	final FulfillmentService s;
	final LibraryListener l;

	CachedLibraryCallback(FulfillmentService s, LibraryListener l) {
        this.s = s;
        this.l = l;
    }

	public final void success(Library library, Response r) {
		s.library = library;
		s.library = FulfillmentService.pruneExpiredProducts(library);
		l.onLibrary(s.library);
		s.libraryLoading = false;
	}

	public final void failure(RetrofitError retrofitError) {
		Log.w(FulfillmentService.TAG, "Unable to get library", retrofitError);
		l.onLibrary(null);
		s.libraryLoading = false;
	}
}
