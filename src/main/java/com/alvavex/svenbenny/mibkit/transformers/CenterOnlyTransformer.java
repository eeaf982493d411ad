/*
 * Shows only the page at a position in [0, 1), pinned against the scroll (0.25 on a 400 px page
 * shifts it -100 px); all other pages go transparent.
 */
package com.alvavex.svenbenny.mibkit.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class CenterOnlyTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {
        if (position >= 0f && position < 1f) {
            page.setAlpha(1f);
            page.setTranslationX(page.getWidth() * -position);
        } else {
            page.setAlpha(0f);
        }
    }
}
