/*
 * Fades each page linearly with its distance from the center while translating it back against the
 * scroll so it stays put; e.g. position -0.5 gives alpha 0.5. Pages beyond one width on either
 * side are fully transparent.
 */
package com.alvavex.svenbenny.mibkit.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class SlideFadeTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {

        final int pageWidth = page.getWidth();

        if (position < -1f) {
            page.setAlpha(0f);
        } else if (position <= 0f) {
            page.setAlpha(1 + position);
            page.setTranslationX(pageWidth * -position);
        } else if (position <= 1f) {
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
        } else {
            page.setAlpha(0f);
        }
    }
}
