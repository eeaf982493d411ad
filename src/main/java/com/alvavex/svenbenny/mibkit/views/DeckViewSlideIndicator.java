package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Dots of a deck's slides. It keeps the deck's mScrolling up to date and passes the page changes
 * on to its listener.
 */
public class DeckViewSlideIndicator extends CirclePageIndicator {
  private DeckViewPager deckViewPager;

  public DeckViewSlideIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * setViewPager makes this indicator the pager's page-change listener, which is how the scroll
   * states below arrive.
   */
  public void setDeckViewPager(DeckViewPager deckViewPager) {
    this.deckViewPager = deckViewPager;
    setViewPager(deckViewPager);
  }

  public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
    setOnPageChangeListener(listener);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Dragging and settling both count as scrolling. The flag is set before the listener hears the
    // state. setDeckViewPager must have been called first.
    deckViewPager.mScrolling = state != ViewPager.SCROLL_STATE_IDLE;
    super.onPageScrollStateChanged(state);
  }
}
