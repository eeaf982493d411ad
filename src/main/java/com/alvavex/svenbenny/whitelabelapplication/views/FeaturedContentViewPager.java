/*
 * Sets the pager's page margin from a dimension resource and installs a transformer. The
 * transformer rotates each page about Y and dims it with its distance from the centre. For
 * FeaturedProductImageView pages it also records whether the page sits exactly centred and, for
 * products in state 3, shows the tap-to-read label only on the centred page.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.svenbenny.mibkit.views.BaseViewPager;

import football.tribune.R;

public class FeaturedContentViewPager extends BaseViewPager {
  public FeaturedContentViewPager(Context context) {
    this(context, null);
  }

  public FeaturedContentViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The layout editor skips the resource lookup and the transformer.
    if (isInEditMode()) {
      return;
    }

    float dataViewPagerPageMarginPx = getResources().getDimension(R.dimen.featured_issue_page_margin);
    setPageMargin((int) dataViewPagerPageMarginPx);

    // Perspective effect
    setPageTransformer(false, new ViewPager.PageTransformer() {
      @Override
      public void transformPage(View view, float position) {
        // Rotation is -45 degrees per page of offset and alpha never goes below 0.75. For example,
        // position 0.5 gives -22.5 degrees and alpha max(0.75, 0.5) = 0.75, while position 0.2
        // gives -9 degrees and alpha 0.8.
        view.setRotationY(-45 * position);
        view.setAlpha(Math.max(0.75f, 1 - Math.abs(position)));

        if (FeaturedProductImageView.class.isInstance(view)) {
          final FeaturedProductImageView imageView = (FeaturedProductImageView) view;
          // True only at position exactly 0, so it is false on every frame of a swipe until the
          // page settles.
          imageView.centered = position == 0;
          if ((imageView.tapToReadView != null) && (imageView.product != null) && (imageView.product.state==3)) {
            imageView.tapToReadView.setVisibility(imageView.centered ? View.VISIBLE : View.GONE);
          }
        }
      }
    });
  }
}
