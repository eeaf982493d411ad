package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.alvavex.svenbenny.mibkit.adapters.SlidePagerAdapter;
import com.alvavex.svenbenny.mibkit.model.Transition;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.DisplayConfig;

/**
 * Sideways pager of a vertical's deck of slides.
 */
public class DeckViewPager extends BaseViewPager {
  /**
   * Scroller of the last pushed transition; null until the first one.
   */
  public DurationScroller scroller;
  /**
   * True while a page change is being dragged or settles; the slide indicator keeps it.
   */
  public boolean mScrolling;
  public int verticalPosition;
  public float hotZoneMargin;
  public DisplayConfig issueBorder;
  public boolean compact;
  public boolean toc;

  public DeckViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setVerticalPosition(int verticalPosition) {
    this.verticalPosition = verticalPosition;
  }

  public void setHotZoneMargin(float hotZoneMargin) {
    this.hotZoneMargin = hotZoneMargin;
  }

  public void setIssueBorder(DisplayConfig issueBorder) {
    this.issueBorder = issueBorder;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public void setTOC(boolean toc) {
    this.toc = toc;
  }

  public int getCount() {
    // Zero while no adapter is set, so callers need no null check.
    return getAdapter() == null ? 0 : getAdapter().getCount();
  }

  public Slide getCurrentSlide() {
    // The adapter is taken to be a SlidePagerAdapter; with no pages there is no current slide.
    return getCount() == 0 ? null : ((SlidePagerAdapter) getAdapter()).slides.get(getCurrentItem());
  }

  /**
   * Goes to the slide with the transition's effect: fade (1) fades the deck in on the new slide,
   * any other effect pushes it with the transition's easing (0 linear, 1 ease-in, 2 ease-out,
   * 3 ease-in-out).
   */
  public void setCurrentItemWithTransition(int item, Transition transition) {
    if (transition.effect == 1) {
      // The alpha in force before the jump is the target, so a deck already partly transparent
      // fades back to that level, not to 1.
      float alpha = getAlpha();
      // The jump is instant; only the alpha animates.
      setCurrentItem(item, false);
      setAlpha(0);
      animate().alpha(alpha);
      return;
    }
    Interpolator interpolator;
    // Easing 2 and any unknown value fall to ease-out.
    switch (transition.easing) {
      case 0:
        interpolator = new LinearInterpolator();
        break;
      case 1:
        interpolator = new AccelerateInterpolator();
        break;
      case 3:
        interpolator = new AccelerateDecelerateInterpolator();
        break;
      default:
        interpolator = new DecelerateInterpolator();
        break;
    }
    // Each push installs a fresh scroller, so every transition gets its own easing. Its duration
    // stays -1, so the pager picks the scroll time.
    scroller = installScroller(interpolator);
    setCurrentItem(item, true);
  }
}
