package com.alvavex.svenbenny.whitelabelapplication.views;

/**
 * Pauses the banner rotation while the banners are touched.
 */
public interface BannerPagerListener {

    /**
     * Pairs with startBannerRotation; rotation stays paused between the two calls.
     */
    void stopBannerRotation();

    void startBannerRotation();
}
