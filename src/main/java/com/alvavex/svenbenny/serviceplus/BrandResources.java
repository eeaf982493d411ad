package com.alvavex.svenbenny.serviceplus;

import football.tribune.R;

/**
 * Constants that represent resources defined in the library's resource files.
 */
public final class BrandResources {
    /**
     * Resource ids of brand strings; each must match the library's resources.
     */
    public static final int brand_api_key = R.string.brand_api_key;
    public static final int brand_app_name = R.string.brand_app_name;
    public static final int brand_id = R.string.brand_id;
    public static final int service_plus_url = R.string.service_plus_url;
}
