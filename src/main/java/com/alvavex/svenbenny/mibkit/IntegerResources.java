/*
 * Maps names to the integer identifiers of integer resources: indicator orientations, fade
 * timings, slideshow durations and page limits. Each is read through the app's Resources, for
 * example with getInteger.
 */
package com.alvavex.svenbenny.mibkit;

public final class IntegerResources {
    public static final int brand_a_layer_order_mode = 2131361798;
    public static final int default_circle_indicator_orientation = 2131361800;
    public static final int default_deckViewIndicator_orientation = 2131361801;
    public static final int default_rectPageIndicator_fadeDelay = 2131361802;
    public static final int default_rectPageIndicator_fadeLength = 2131361803;
    public static final int default_slideShowIndicator_orientation = 2131361804;
    public static final int default_slideShow_autoPlayInterval = 2131361805;
    public static final int default_slideShow_fadePageTransition_scrollDuration = 2131361806;
    public static final int default_slideShow_offscreenPageLimit = 2131361807;
    public static final int default_slideShow_pageTransition_scrollDuration = 2131361808;
    public static final int default_slideShow_slidePageTransition_scrollDuration = 2131361809;
    /**
     * IssueViewFactory passes the value behind this id to the issue pager's setOffscreenPageLimit;
     * it is a different id from default_slideShow_offscreenPageLimit, so changing one leaves the
     * other as it was.
     */
    public static final int offscreenPageLimit = 2131361816;
    public static final int default_title_indicator_line_position = 2131361811;
    public static final int teethbar_fade_delay = 2131361818;
    public static final int teethbar_fade_length = 2131361819;
    public static final int default_title_indicator_footer_indicator_style = 2131361810;
    public static final int default_underline_indicator_fade_delay = 2131361812;
    public static final int default_underline_indicator_fade_length = 2131361813;
}
