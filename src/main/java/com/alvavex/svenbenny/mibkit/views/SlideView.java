package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root frame of the slide layout: the block views of one slide of a deck.
 */
public class SlideView extends FrameLayout {

  /**
   * Only the inflation constructor exists, so this view comes from layout XML.
   */
  public SlideView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
