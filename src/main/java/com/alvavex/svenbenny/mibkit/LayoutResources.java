/*
 * Maps names to the integer identifiers of layout resources that code inflates with a
 * LayoutInflater.
 */
package com.alvavex.svenbenny.mibkit;

public final class LayoutResources {
    /**
     * IssueViewFactory casts this layout's root to RelativeLayout and expects the pager,
     * issueViewFrame and overlay ids inside it.
     */
    public static final int main_content = 2130903111;
    public static final int media_activity_fragment = 2130903112;
    public static final int media_controller = 2130903113;
    public static final int scrubber_thumbnail = 2130903133;
    /**
     * IssueViewFactory casts this layout's root to ScrubberDrawer.
     */
    public static final int scrubber_view = 2130903134;
    public static final int slide = 2130903139;
    public static final int slideshow = 2130903140;
    public static final int toc_dialog = 2130903145;
    public static final int tower = 2130903146;
    public static final int vertical = 2130903147;
    public static final int vertical_loading = 2130903148;
    public static final int vertical_loading_failed_fragment = 2130903149;
    public static final int webview_dialog = 2130903150;
}
