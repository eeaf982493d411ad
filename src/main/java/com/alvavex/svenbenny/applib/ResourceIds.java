/*
 * Holds 41 public int constants with distinct values and no behavior. Thirty-five are initialized
 * where they are declared, which makes them compile-time constants that callers inline and may use
 * as switch labels. The other six get their values in the static initializer, so readers load them
 * from this class at run time.
 */
package com.alvavex.svenbenny.applib;

public final class ResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131296258;
    public static final int abc_action_bar_embed_tabs_pre_jb = 2131296256;
    public static final int abc_action_bar_expanded_action_views_exclusive = 2131296261;
    public static final int abc_config_actionMenuItemAllCaps = 2131296262;
    public static final int abc_config_allowActionMenuItemTextWithIcon = 2131296257;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131296263;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131296264;
    /**
     * Declared blank final: each field like this must be assigned exactly once, in the static
     * block below, or the class does not compile.
     */
    public static final int bookmarks_fullscreen;
    public static final int brand_appboy_enabled;
    public static final int brand_consent_popup_enabled;
    public static final int brand_live_enabled = 2131296267;
    public static final int brand_localytics_push_enabled = 2131296268;
    public static final int brand_push_enabled;
    public static final int brand_search_enabled = 2131296270;
    public static final int brand_store_enabled = 2131296271;
    public static final int com_appboy_push_gcm_messaging_registration_enabled = 2131296272;
    public static final int default_circle_indicator_centered = 2131296273;
    public static final int default_circle_indicator_snap = 2131296274;
    public static final int default_deckViewIndicator_snap = 2131296275;
    public static final int default_line_indicator_centered = 2131296276;
    public static final int default_rectPageIndicator_autoScale = 2131296277;
    public static final int default_rectPageIndicator_centered = 2131296278;
    public static final int default_rectPageIndicator_fades = 2131296279;
    public static final int default_rectPageIndicator_staticCurrentPageIndicator = 2131296280;
    public static final int default_slideShowIndicator_centered = 2131296281;
    public static final int default_slideShowIndicator_snap = 2131296282;
    public static final int default_title_indicator_selected_bold = 2131296283;
    public static final int default_underline_indicator_fades = 2131296284;
    public static final int is_single_issue_app_amazon = 2131296285;
    public static final int is_single_issue_app_google = 2131296286;
    public static final int notify_decompress_complete;
    public static final int override_zoom_in_web_activity = 2131296288;
    public static final int playlist_fullscreen;
    public static final int store_amazon = 2131296289;
    public static final int store_google = 2131296290;
    public static final int teethbar_auto_scale = 2131296291;
    public static final int teethbar_centered = 2131296292;
    public static final int teethbar_fades = 2131296293;
    public static final int teethbar_static = 2131296294;
    public static final int use_em_fullscreen_html_handling = 2131296295;
    public static final int use_external_fullscreen_video = 2131296296;

    static {
        // These assignments run once, when the class is initialized. Because these six are not
        // constant expressions, changing one here takes effect without recompiling the classes
        // that read it, unlike the inline ones.
        bookmarks_fullscreen = 2131296259;
        brand_appboy_enabled = 2131296265;
        brand_consent_popup_enabled = 2131296266;
        brand_push_enabled = 2131296269;
        notify_decompress_complete = 2131296287;
        playlist_fullscreen = 2131296260;
    }
}
