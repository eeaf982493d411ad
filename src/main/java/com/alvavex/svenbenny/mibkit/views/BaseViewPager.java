package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scrolls can get their own easing and duration.
 */
public class BaseViewPager extends ViewPager {

  public BaseViewPager(Context context) {
    this(context, null);
  }

  public BaseViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Puts a scroller with the given easing in place of the pager's own one and returns it.
   */
  protected final DurationScroller installScroller(Interpolator interpolator) {
    DurationScroller scroller = new DurationScroller(getContext(), interpolator);
    try {
      // The support ViewPager keeps its scroller in the private field mScroller, so it is replaced
      // by reflection for its smooth scrolls to use this one.
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      field.set(this, scroller);
    } catch (Exception e) {
      // A field that cannot be found or set fails loudly here rather than leaving the pager on its
      // own easing.
      throw new IllegalStateException(e);
    }
    return scroller;
  }

  /**
   * A scroller whose scrolls last duration ms; a negative duration keeps the pager's own one.
   */
  public static class DurationScroller extends Scroller {
    public int duration = -1;

    public DurationScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // The duration field overrides whatever duration the pager asks for; at -1, its default, the
      // pager's own choice stands.
      super.startScroll(startX, startY, dx, dy, this.duration >= 0 ? this.duration : duration);
    }
  }
}
