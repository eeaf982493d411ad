/*
 * Reacts to slide changes in a deck. Only when the owning fragment is selected and its vertical
 * has a deck, it pauses media on every slide whose id differs from the fragment's currentSlideId.
 * It then starts media on the slide the pager reports as current.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.support.v4.view.ViewPager;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;

final class SlidePageListener extends ViewPager.SimpleOnPageChangeListener {
  final VerticalFragment owner;



  SlidePageListener(VerticalFragment owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void onPageSelected(int position) {
    if (owner.selected) {
      if (owner.vertical.getDeck() != null) {
        DebugLog.debug(VerticalFragment.logTag, "Slide is now: " + position);
        DeckViewPager mDeckViewPager = (DeckViewPager) owner.getView().findViewById(IdResources.deckViewPager);
        // The slide to play comes from the pager, not from the position argument, which is only
        // logged.
        Slide slide = mDeckViewPager.getCurrentSlide();
        // pause every slide except the current one
        for (Slide otherSlide : owner.vertical.getDeck().slides) {
          if (!otherSlide.id.equals(owner.currentSlideId)) {
            owner.pauseSlideMedia(otherSlide);
          }
        }

        owner.playSlideMedia(slide);
      }
    }
  }

}
