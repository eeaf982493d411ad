package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container of an inline popup block, shown and hidden as a whole.
 */
public class InlinePopupView extends FrameLayout {
    /**
     * Built in code only; there is no constructor for inflating from XML.
     */
    public InlinePopupView(Context context) {
        super(context);
    }
}
