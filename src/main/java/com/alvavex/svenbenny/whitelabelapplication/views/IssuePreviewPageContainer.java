/*
 * Hosts a ViewPager in a container that does not clip its children, so neighbouring pages can draw
 * outside the pager. Touches on the container are forwarded to the pager, which lets swipes in the
 * visible side areas move it. On API levels below 18 the container also invalidates itself on each
 * scroll step while the pages move. Until setViewPager is called, touches are handled as in a
 * plain FrameLayout.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container that does not clip its children, forwards touches to its ViewPager
 * and redraws itself while the pages scroll.
 */
public class IssuePreviewPageContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
  private boolean scrolling = false;
  private ViewPager viewPager;

  public IssuePreviewPageContainer(Context context) {
    super(context);
    configureView();
  }

  public IssuePreviewPageContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    configureView();
  }

  public IssuePreviewPageContainer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    configureView();
  }

  private void configureView() {
    setClipChildren(false);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      // Only levels below API 16 get a software layer; newer levels keep the default.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    // setOnPageChangeListener holds a single listener, so it replaces any listener set on the
    // pager before.
    this.viewPager.setOnPageChangeListener(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (viewPager == null) {
      return super.onTouchEvent(ev);
    } else {
      // The pager's result tells the framework whether the gesture was consumed.
      return viewPager.dispatchTouchEvent(ev);
    }
  }

  @Override
  public final void onPageSelected(int position) {
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // only redraw while scrolling on API levels below 18
    if (scrolling) invalidate();
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // This is the only place scrolling is set, so on API 18 and above it stays false and
      // onPageScrolled never invalidates.
      scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }
  }
}
