package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.Library;

/**
 * Receives the user's library, or null when it could not be fetched.
 */
public interface LibraryListener {
    /**
     * library may be null.
     */
    void onLibrary(Library library);
}
