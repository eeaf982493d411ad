package com.alvavex.svenbenny.serviceplus.pojos;

import com.google.b.a.b_2;

/**
 * POJO to store a banner's image and link.
 */
@b_2(a = BannerTypeAdapter.class)
public final class Banner {

    /**
     * Package-private so BannerTypeAdapter can set it directly.
     */
    String image;
    String link;

    /**
     * Returns the image url.
     */
    public final String getImage() {
        return image;
    }

    /**
     * Returns the link of this banner.
     */
    public final String getLink() {
        return link;
    }
}
