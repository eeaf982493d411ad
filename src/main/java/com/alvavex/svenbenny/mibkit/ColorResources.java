/*
 * Maps names to the integer identifiers of color resources: scrubber and brand colors, defaults
 * for several page indicators, a run of greys and the vpi__ colors. A value is a key for a lookup
 * through the app's Resources, not an ARGB color, so passing one straight to a method such as
 * setBackgroundColor would paint an unrelated color.
 */
package com.alvavex.svenbenny.mibkit;

public final class ColorResources {
    public static final int brand_scrubber_color = 2131492881;
    public static final int brand_scrubber_text_color = 2131492882;
    public static final int content_frame_background = 2131492939;
    /**
     * The circle, deckView and slideShow defaults each come as fill, page and stroke colors, while
     * the rectPageIndicator set has selected and unselected fills, each with a matching outline.
     */
    public static final int default_circle_indicator_fill_color = 2131492942;
    public static final int default_circle_indicator_page_color = 2131492943;
    public static final int default_circle_indicator_stroke_color = 2131492944;
    public static final int default_deckViewIndicator_fillColor = 2131492945;
    public static final int default_deckViewIndicator_pageColor = 2131492946;
    public static final int default_deckViewIndicator_strokeColor = 2131492947;
    public static final int default_line_indicator_selected_color = 2131492950;
    public static final int default_line_indicator_unselected_color = 2131492951;
    public static final int default_rectPageIndicator_selectedColor = 2131492952;
    public static final int default_rectPageIndicator_selectedOutlineColor = 2131492953;
    public static final int default_rectPageIndicator_unselectedColor = 2131492954;
    public static final int default_rectPageIndicator_unselectedOutlineColor = 2131492955;
    public static final int default_slideShowIndicator_fillColor = 2131492956;
    public static final int default_slideShowIndicator_pageColor = 2131492957;
    public static final int default_slideShowIndicator_strokeColor = 2131492958;
    public static final int default_title_indicator_footer_color = 2131492959;
    public static final int default_title_indicator_selected_color = 2131492960;
    public static final int default_title_indicator_text_color = 2131492961;
    public static final int default_underline_indicator_selected_color = 2131492962;
    public static final int scrubber_indicator_color = 2131492996;
    /**
     * The greys are ordered as text, not as numbers: solid_grey_20 follows solid_grey_180, and the
     * ids climb by one along that same textual order, from 2131493001 for 110 to 2131493014 for
     * 90.
     */
    public static final int solid_grey_110 = 2131493001;
    public static final int solid_grey_130 = 2131493002;
    public static final int solid_grey_140 = 2131493003;
    public static final int solid_grey_160 = 2131493004;
    public static final int solid_grey_180 = 2131493005;
    public static final int solid_grey_20 = 2131493006;
    public static final int solid_grey_200 = 2131493007;
    public static final int solid_grey_220 = 2131493008;
    public static final int solid_grey_240 = 2131493009;
    public static final int solid_grey_30 = 2131493010;
    public static final int solid_grey_40 = 2131493011;
    public static final int solid_grey_50 = 2131493012;
    public static final int solid_grey_60 = 2131493013;
    public static final int solid_grey_90 = 2131493014;
    /**
     * The teethbar colors mirror the rectPageIndicator set field for field, with selected and
     * unselected fills and outlines; they are separate ids, so changing one set leaves the other
     * untouched.
     */
    public static final int teethbar_selected_color = 2131493019;
    public static final int teethbar_selected_outline_color = 2131493020;
    public static final int teethbar_unselected_color = 2131493021;
    public static final int teethbar_unselected_outline_color = 2131493022;
    public static final int turn_overlay_color = 2131493023;
    public static final int vpi__background_holo_dark = 2131493024;
    public static final int vpi__background_holo_light = 2131493025;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131493026;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131493027;
    public static final int vpi__bright_foreground_holo_dark = 2131493028;
    public static final int vpi__bright_foreground_holo_light = 2131493029;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131493030;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131493031;
    /**
     * These two ids do not continue the run of consecutive vpi__ values above, so the id for a new
     * field cannot be found by counting on from a neighbour.
     */
    public static final int vpi__dark_theme = 2131493059;
    public static final int vpi__light_theme = 2131493060;
}
