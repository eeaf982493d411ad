package com.alvavex.svenbenny.serviceplus;

/**
 * Constants that represent resources defined in the library's resource files.
 */
public final class StoreResources {
    /**
     * Resource ids of the store names; values must match the library's resources.
     */
    public static final int store_amazon = 0x7f090021;
    public static final int store_google = 0x7f090022;
}
