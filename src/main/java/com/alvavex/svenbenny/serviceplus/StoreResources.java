package com.alvavex.svenbenny.serviceplus;

import football.tribune.R;

/**
 * Constants that represent resources defined in the library's resource files.
 */
public final class StoreResources {
    /**
     * Resource ids of the store names; values must match the library's resources.
     */
    public static final int store_amazon = R.bool.store_amazon;
    public static final int store_google = R.bool.store_google;
}
