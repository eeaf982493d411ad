/*
 * Maps names to the integer identifiers of drawable resources: action and media icons, web
 * navigation buttons, tab backgrounds and a progress bar drawable. Each value is resolved through
 * the app's Resources to get the image; the constant itself holds no picture data.
 */
package com.alvavex.svenbenny.mibkit;

public final class DrawableResources {
    public static final int bookmark_large = 2130837568;
    public static final int ic_action_back = 2130837663;
    public static final int ic_action_cancel = 2130837664;
    public static final int ic_action_forward = 2130837665;
    public static final int ic_action_refresh = 2130837666;
    public static final int ic_action_search = 2130837667;
    public static final int ic_download_service = 2130837676;
    public static final int ic_external_browser = 2130837679;
    /**
     * Each media icon is followed by its _pressed variant, whose id is exactly one higher:
     * ic_media_ff is 2130837682 and ic_media_ff_pressed is 2130837683.
     */
    public static final int ic_media_ff = 2130837682;
    public static final int ic_media_ff_pressed = 2130837683;
    public static final int ic_media_next = 2130837684;
    public static final int ic_media_next_pressed = 2130837685;
    public static final int ic_media_pause = 2130837686;
    public static final int ic_media_pause_pressed = 2130837687;
    public static final int ic_media_play = 2130837688;
    public static final int ic_media_play_pressed = 2130837689;
    public static final int ic_media_prev = 2130837690;
    public static final int ic_media_prev_pressed = 2130837691;
    public static final int ic_media_rew = 2130837692;
    public static final int ic_media_rew_pressed = 2130837693;
    /**
     * The media_button ids are resources of their own, apart from the ic_media icons above, so
     * replacing an image in one set does not change the other.
     */
    public static final int media_button_ff = 2130837723;
    public static final int media_button_next = 2130837724;
    public static final int media_button_pause = 2130837725;
    public static final int media_button_play = 2130837726;
    public static final int media_button_previous = 2130837727;
    public static final int media_button_rewind = 2130837728;
    public static final int orientation_lock = 2130837745;
    public static final int rotate_smartphone = 2130837758;
    public static final int rotate_tablet = 2130837759;
    public static final int scrubber_handle_background = 2130837760;
    public static final int selected_jump_safari = 2130837761;
    /**
     * The vpi__tab entries cover selected and unselected tabs, each in plain, focused and pressed
     * form, with vpi__tab_indicator listed before them.
     */
    public static final int vpi__tab_indicator = 2130837769;
    public static final int vpi__tab_selected_focused_holo = 2130837770;
    public static final int vpi__tab_selected_holo = 2130837771;
    public static final int vpi__tab_selected_pressed_holo = 2130837772;
    public static final int vpi__tab_unselected_focused_holo = 2130837773;
    public static final int vpi__tab_unselected_holo = 2130837774;
    public static final int vpi__tab_unselected_pressed_holo = 2130837775;
    public static final int watertank_progressbar_drawable = 2130837776;
    /**
     * The four web buttons take the highest ids in this class, consecutive from 2130837777 to
     * 2130837780.
     */
    public static final int web_back_button = 2130837777;
    public static final int web_forward_button = 2130837778;
    public static final int web_reload_button = 2130837779;
    public static final int web_stop_button = 2130837780;
}
