package com.alvavex.svenbenny.serviceplus.pojos;

import com.google.gson.annotations.JsonAdapter;

/**
 * POJO to store a banner's image and link.
 */
@JsonAdapter(BannerTypeAdapter.class)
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
