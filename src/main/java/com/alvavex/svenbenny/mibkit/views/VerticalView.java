package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root frame of the vertical layout: deck, tower, bookmark icon and turn overlay of a vertical.
 */
public class VerticalView extends FrameLayout {

  /**
   * Inflation constructor only; its children come from the vertical layout.
   */
  public VerticalView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
