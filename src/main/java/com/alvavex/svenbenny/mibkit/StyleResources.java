/*
 * Holds integer style identifiers as compile-time constants that fragments hand to the framework
 * when they set up dialogs and windows. TocDialogFragment reads two of them: TOCDialogStyle goes
 * to setStyle and TOCAnimationStyle becomes the window's animation attribute.
 */
package com.alvavex.svenbenny.mibkit;

public final class StyleResources {

    public static final int FullscreenFragment = 2131230989;
    public static final int FullscreenFragment_noAnimation = 2131230990;
    public static final int MediaActivityFragment = 2131230997;
    public static final int ModalPopup = 2131230998;
    public static final int ModalPopup_flip = 2131230999;
    public static final int ModalPopup_zoom = 2131231000;
    public static final int OrientationLockStyle = 2131230724;
    public static final int PopupFlipAnimation_Window = 2131231006;
    public static final int PopupZoomAnimation_Window = 2131231007;
    public static final int ScrubberContentStyle = 2131231010;
    public static final int ScrubberGalleryStyle = 2131231011;
    public static final int ScrubberHandleStyle = 2131231012;
    public static final int ScrubberSeekbarStyle = 2131231013;
    public static final int ScrubberStyle = 2131231014;
    public static final int ScrubberTitleStyle = 2131231015;
    /**
     * Assigned to windowAnimations in TocDialogFragment.onCreateDialog, so it picks the animation
     * used when the table-of-contents window is shown and hidden.
     */
    public static final int TOCAnimationStyle = 2131231018;
    /**
     * Passed with STYLE_NO_TITLE to setStyle in TocDialogFragment.newInstance, which happens
     * before the dialog exists, as setStyle requires.
     */
    public static final int TOCDialogStyle = 2131231019;
    public static final int TextAppearance_TabPageIndicator = 2131231063;
    public static final int Theme_PageIndicatorDefaults = 2131231086;
    public static final int WebViewFragment = 2131231096;
    public static final int Widget = 2131231097;
    public static final int Widget_IconPageIndicator = 2131231164;
    public static final int Widget_TabPageIndicator = 2131231168;
}
