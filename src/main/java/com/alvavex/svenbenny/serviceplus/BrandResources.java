package com.alvavex.svenbenny.serviceplus;

/**
 * Constants that represent resources defined in the library's resource files.
 */
public final class BrandResources {
    /**
     * Resource ids of brand strings; each must match the library's resources.
     */
    public static final int brand_api_key = 0x7f06005a;
    public static final int brand_app_name = 0x7f06005b;
    public static final int brand_id = 0x7f06005d;
    public static final int service_plus_url = 0x7f0600f3;
}
