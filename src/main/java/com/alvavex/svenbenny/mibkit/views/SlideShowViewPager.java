/*
 * Slideshow pager with one decelerating scroller whose duration can be set, a switch that makes
 * the user's swipes do nothing, and a runnable on a main-thread handler that advances one page per
 * interval and schedules itself again.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.viewpagerindicator.PageIndicator;

/**
 * Pager of a slideshow block: it may play itself page by page, scroll its pages in a set time and
 * refuse the user's swipes.
 */
public class SlideShowViewPager extends BaseViewPager {
  public boolean autoPlay;
  public int autoPlayInterval;
  /**
   * Runs autoPlayRunnable; removing its callbacks is what stops the loop, because the runnable
   * posts itself again on every run.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Shows the next page, the first one after the last, and comes again after autoPlayInterval.
   */
  public final Runnable autoPlayRunnable = new Runnable() {
    @Override
    public void run() {
      if (getAdapter() != null && getAdapter().getCount() > 0) {
        // Wraps round with the modulo: with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
        setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), smoothScroll);
      }
      // Reschedules even with no adapter or no pages, so playback picks up once pages appear.
      handler.postDelayed(this, autoPlayInterval);
    }
  };
  private PageIndicator pageIndicator;
  private boolean userCanScroll = true;
  private boolean smoothScroll = true;
  private final DurationScroller scroller;

  public SlideShowViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Installed once here; setAutoScrollDuration changes this same scroller's duration.
    scroller = installScroller(new DecelerateInterpolator());
  }

  public void setPageIndicator(PageIndicator pageIndicator) {
    this.pageIndicator = pageIndicator;
  }

  public void setAutoScrollDuration(int duration) {
    scroller.duration = duration;
  }

  public void setUserCanScroll(boolean userCanScroll) {
    this.userCanScroll = userCanScroll;
  }

  public void setAutoPlayInterval(int autoPlayInterval) {
    this.autoPlayInterval = autoPlayInterval;
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public void setSmoothScroll(boolean smoothScroll) {
    this.smoothScroll = smoothScroll;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning false here and in onTouchEvent keeps swipes from moving the pages.
    return userCanScroll && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return userCanScroll && super.onTouchEvent(ev);
  }
}
