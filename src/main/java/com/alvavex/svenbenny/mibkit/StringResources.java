/*
 * Maps names to the integer identifiers of string resources: action and browser button titles,
 * dialog labels, download notification templates, and messages for failed vertical downloads and
 * loading. Code turns an id into text through the app's Resources, so the text itself lives in the
 * packaged resources, not here.
 */
package com.alvavex.svenbenny.mibkit;

public final class StringResources {
    public static final int action_cancel = 2131099725;
    public static final int action_pause = 2131099726;
    public static final int browser_back_button_title = 2131099743;
    public static final int browser_external_button_title = 2131099744;
    public static final int browser_forward_button_title = 2131099745;
    public static final int browser_refresh_button_title = 2131099746;
    public static final int dialog_button_NO = 2131099770;
    public static final int dialog_button_OK = 2131099771;
    public static final int dialog_button_YES = 2131099772;
    public static final int download_notification_placeholder_text_template = 2131099774;
    public static final int download_notification_title_template = 2131099775;
    public static final int library_name = 2131099803;
    public static final int open_link_dialog_header_message = 2131099865;
    public static final int open_link_dialog_title = 2131099866;
    public static final int title_activity_media_activity_fragment = 2131099942;
    /**
     * The four vertical_ entries hold consecutive ids, 2131099951 to 2131099954, the highest in
     * this class.
     */
    public static final int vertical_download_failed = 2131099951;
    public static final int vertical_download_no_connection = 2131099952;
    public static final int vertical_download_retry = 2131099953;
    public static final int vertical_loading_failed = 2131099954;
}
