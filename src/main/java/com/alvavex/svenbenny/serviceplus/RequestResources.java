package com.alvavex.svenbenny.serviceplus;

/**
 * Constants that represent resources defined in the library's resource files.
 */
public final class RequestResources {
    /**
     * Resource id of the maximum request size; must match the library's resources.
     */
    public static final int max_request_size = 0x7f0a0017;
}
