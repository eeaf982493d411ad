/*
 * Maps names to the integer view identifiers that code passes to findViewById to reach views in
 * inflated layouts. A constant that no longer matches the id in its layout makes findViewById
 * return null, and callers such as IssueViewFactory use the result straight away without a check.
 */
package com.alvavex.svenbenny.mibkit;

public final class IdResources {
  public static final int bookmarkIcon = 2131558769;
  public static final int bottom = 2131558439;
  public static final int contentFrame = 2131558678;
  public static final int download_frame = 2131558771;
  public static final int error_frame = 2131558772;
  public static final int error_reason = 2131558773;
  /**
   * IssueViewFactory searches the main content view for this id only after adding the scrubber,
   * and casts what it finds to RectPageIndicator.
   */
  public static final int indicator = 2131558682;
  /**
   * IssueViewFactory casts this view to FrameLayout and gives it RelativeLayout params sized to
   * the scaled issue. When an issue has no verticals, it also paints the view black and gives it a
   * click sink.
   */
  public static final int issueViewFrame = 2131558679;
  public static final int mediaControllerAlbum = 2131558687;
  public static final int mediaControllerArtist = 2131558686;
  public static final int mediaControllerButtonsFrame = 2131558689;
  public static final int mediaControllerFrame = 2131558684;
  public static final int mediaControllerSeekbarFrame = 2131558695;
  public static final int mediaControllerTitle = 2131558688;
  public static final int mediaController_CurrentItemInfo = 2131558685;
  public static final int mediaController_elapsedTime = 2131558696;
  public static final int mediaController_fastForward_button = 2131558693;
  public static final int mediaController_next_button = 2131558694;
  public static final int mediaController_playPause_button = 2131558692;
  public static final int mediaController_previous_button = 2131558690;
  public static final int mediaController_rewind_button = 2131558691;
  public static final int mediaController_seekBar = 2131558698;
  public static final int mediaController_totalTime = 2131558697;
  public static final int mediaVideoView = 2131558683;
  public static final int none = 2131558415;
  /**
   * The view with this id is cast to OverlayViewPager; it gets a cover adapter when the issue has
   * an overlay and is set to GONE otherwise.
   */
  public static final int overlay = 2131558681;
  /**
   * Besides being cast to IssueViewPager, this id anchors the scrubber's RelativeLayout.BELOW
   * rule, so its view has to be a sibling of the scrubber inside the same RelativeLayout.
   */
  public static final int pager = 2131558680;
  public static final int progress_bar = 2131558634;
  public static final int progress_text = 2131558635;
  public static final int retry_button = 2131558774;
  public static final int scrubber = 2131558747;
  public static final int scrubberContent = 2131558744;
  public static final int scrubberHandle = 2131558745;
  public static final int scrubberSeekBar = 2131558749;
  public static final int scrubberVerticalName = 2131558746;
  public static final int scrubber_drawer = 2131558743;
  public static final int scrubber_indicator = 2131558748;
  public static final int scrubber_thumbnail = 2131558742;
  public static final int slide = 2131558420;
  public static final int slideShowFrame = 2131558754;
  public static final int slideShowPageIndicator = 2131558756;
  public static final int top = 2131558440;
  public static final int towerFrame = 2131558764;
  public static final int triangle = 2131558437;
  public static final int turn_overlay = 2131558768;
  public static final int underline = 2131558438;
  public static final int vertical_loading_frame = 2131558770;
  public static final int vertical_name = 2131558619;
  public static final int verticalFrame = 2131558763;
  public static final int view_pager = 2131558755;
  public static final int web_menu_back_item = 2131558778;
  public static final int web_menu_external_browser_item = 2131558781;
  public static final int web_menu_forward_item = 2131558779;
  public static final int web_menu_reload_item = 2131558780;
  public static final int webview_dialog = 2131558775;
  public static final int webview_dialog_loading_progress = 2131558777;
  public static final int webview_dialog_webview = 2131558776;
  public static final int deckViewIndicator = 2131558766;
  public static final int deckViewPager = 2131558765;
  public static final int TowerView = 2131558767;
}
