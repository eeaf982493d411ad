/*
 * Cross-fades ViewPager pages that are held in place by translation, and chooses which side fades
 * from the scroll direction. The current page is derived from the pager's scroll offset. On each
 * page change the transformer records the direction and re-registers itself on the pager, with
 * reverseDrawingOrder set for backward moves and cleared for forward ones.
 */
package com.alvavex.svenbenny.mibkit.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class DirectionalFadeTransformer implements ViewPager.PageTransformer {

    private int scrollDelta = 0;
    private int currentPage;

    public DirectionalFadeTransformer(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public final void transformPage(View page, float position) {

        int pageWidth = page.getWidth();

        if (pageWidth <= 0) return;

        ViewPager parent = ((ViewPager) page.getParent());

        final int scrollX = parent.getScrollX();

        // E.g. scrollX 2100 with width 1000 gives page 2, and a change from page 3 to page 2 gives
        // scrollDelta -1.
        final int currentPage = scrollX / pageWidth;

        if (this.currentPage != currentPage) {
            scrollDelta = currentPage - this.currentPage;
            this.currentPage = currentPage;

            if (scrollDelta < 0) {
                parent.setPageTransformer(true, this);
            } else {
                parent.setPageTransformer(false, this);
            }
        }

        if (position <= -1f) {
            page.setAlpha(0f);
        } else if (position < 0f) {
            if (scrollDelta < 0) {
                page.setAlpha(1 + position);
            } else {
                page.setAlpha(1f);
            }
            page.setTranslationX(pageWidth * -position);
        } else if (position < 1f) {
            if (scrollDelta < 0) {
                page.setAlpha(1f);
            } else {
                page.setAlpha(1 - position);
            }
            page.setTranslationX(pageWidth * -position);
        } else if (position == 0f){
            page.setAlpha(1f);
        } else {
            // End
            page.setAlpha(0f);
        }
    }
}
