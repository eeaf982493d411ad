/*
 * Listener used by refreshLibrary that writes whatever library arrives, null on failure, into the
 * service.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.Library;

final class LibrarySetter implements LibraryListener {
	final FulfillmentService s;

	LibrarySetter(FulfillmentService s) {
        this.s = s;
    }

	public final void onLibrary(Library library) {
		s.library = library;
	}
}
