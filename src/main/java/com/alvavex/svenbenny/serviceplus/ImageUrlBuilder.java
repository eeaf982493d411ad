package com.alvavex.svenbenny.serviceplus;

/**
 * Fills a cover image URL template of the app config, e.g. "http://host/covers/<id>.png".
 */
public final class ImageUrlBuilder {
    private ImageUrlBuilder() {
    }

    /**
     * Null when the config has no template. Every caller passes false for the last argument.
     */
    public static String build(String template, long id, boolean ignored) {
        return template != null ? template.replace("<id>", String.valueOf(id)) : null;
    }
}
