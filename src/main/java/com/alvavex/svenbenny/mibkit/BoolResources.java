/*
 * Maps readable names to the integer identifiers of boolean resources, so code can ask the app's
 * Resources for a flag by name rather than by number. Each value is only a key: the true or false
 * setting lives in the packaged resources, and a constant that stops matching its identifier would
 * fetch another resource or fail the lookup.
 */
package com.alvavex.svenbenny.mibkit;

public final class BoolResources {
    public static final int default_deckViewIndicator_snap = 2131296275;
    public static final int default_rectPageIndicator_autoScale = 2131296277;
    public static final int default_rectPageIndicator_centered = 2131296278;
    public static final int default_rectPageIndicator_fades = 2131296279;
    public static final int default_rectPageIndicator_staticCurrentPageIndicator = 2131296280;
    public static final int default_slideShowIndicator_centered = 2131296281;
    public static final int default_slideShowIndicator_snap = 2131296282;
    public static final int override_zoom_in_web_activity = 2131296288;
    public static final int use_em_fullscreen_html_handling = 2131296295;
    public static final int use_external_fullscreen_video = 2131296296;
    /**
     * Fields are not in numeric order; callers only use the names, so a new field can go anywhere
     * in the class.
     */
    public static final int default_circle_indicator_centered = 2131296273;
    public static final int default_circle_indicator_snap = 2131296274;
    public static final int default_line_indicator_centered = 2131296276;
    public static final int default_title_indicator_selected_bold = 2131296283;
    public static final int default_underline_indicator_fades = 2131296284;
    public static final int teethbar_auto_scale = 2131296291;
    public static final int teethbar_centered = 2131296292;
    public static final int teethbar_fades = 2131296293;
    public static final int teethbar_static = 2131296294;
}
