/*
 * Maps names to the integer identifiers of dimension resources that size the scrubber,
 * hotZoneMargin and the page indicators. Callers read a value through the app's Resources, which
 * returns it in pixels for the current screen; IssueViewFactory sizes the scrubber from
 * default_scrubber_height this way.
 */
package com.alvavex.svenbenny.mibkit;

public final class DimenResources {
    /**
     * IssueViewFactory reads this with getDimension and truncates the float to int, so a value of
     * 56.7 pixels gives a full-width scrubber 56 pixels tall.
     */
    public static final int default_scrubber_height = 2131165341;
    public static final int hotZoneMargin = 2131165357;
    /**
     * This id and the two scrubber preview ids below are far lower than their neighbours, so the
     * listing follows neither numeric nor alphabetical order.
     */
    public static final int scroll_transition_trigger_diff = 2131165270;
    public static final int default_deckViewIndicator_radius = 2131165331;
    public static final int default_deckViewIndicator_strokeWidth = 2131165332;
    public static final int default_rectPageIndicator_cornerRadius = 2131165336;
    public static final int default_rectPageIndicator_gapWidth = 2131165337;
    public static final int default_rectPageIndicator_maxRectHeight = 2131165338;
    public static final int default_rectPageIndicator_minRectHeight = 2131165339;
    public static final int default_rectPageIndicator_rectWidth = 2131165340;
    public static final int default_circle_indicator_gap_width = 2131165328;
    public static final int default_circle_indicator_radius = 2131165329;
    public static final int default_circle_indicator_stroke_width = 2131165330;
    /**
     * The teethbar group repeats the five shape sizes of the rectPageIndicator group above (corner
     * radius, gap, max and min rect height, rect width) and adds outline thicknesses and a top
     * margin that only it carries.
     */
    public static final int teethbar_corner_radius = 2131165382;
    public static final int teethbar_gap_width = 2131165383;
    public static final int teethbar_max_rect_height = 2131165384;
    public static final int teethbar_min_rect_height = 2131165385;
    public static final int teethbar_rect_width = 2131165386;
    public static final int teethbar_selected_outline_thickness = 2131165387;
    public static final int teethbar_top_margin = 2131165388;
    public static final int teethbar_unselected_outline_thickness = 2131165389;
    public static final int default_line_indicator_gap_width = 2131165333;
    public static final int default_line_indicator_line_width = 2131165334;
    public static final int default_line_indicator_stroke_width = 2131165335;
    public static final int default_scrubber_items_spacing = 2131165342;
    public static final int default_scrubber_preview_height = 2131165195;
    public static final int default_scrubber_preview_width = 2131165196;
    public static final int default_scrubber_slider_height = 2131165343;
    public static final int default_scrubber_title_textview_height = 2131165344;
    public static final int default_slideShowIndicator_radius = 2131165345;
    public static final int default_slideShowIndicator_strokeWidth = 2131165346;
    public static final int default_title_indicator_clip_padding = 2131165347;
    public static final int default_title_indicator_footer_indicator_height = 2131165348;
    public static final int default_title_indicator_footer_indicator_underline_padding = 2131165349;
    public static final int default_title_indicator_footer_line_height = 2131165350;
    public static final int default_title_indicator_footer_padding = 2131165351;
    public static final int default_title_indicator_text_size = 2131165352;
    public static final int default_title_indicator_title_padding = 2131165353;
    public static final int default_title_indicator_top_padding = 2131165354;
}
