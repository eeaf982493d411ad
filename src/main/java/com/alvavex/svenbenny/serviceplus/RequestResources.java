package com.alvavex.svenbenny.serviceplus;

import football.tribune.R;

/**
 * Constants that represent resources defined in the library's resource files.
 */
public final class RequestResources {
    /**
     * Resource id of the maximum request size; must match the library's resources.
     */
    public static final int max_request_size = R.integer.max_request_size;
}
