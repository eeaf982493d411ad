/*
 * Draws one rounded bar per page of a ViewPager, bottom-aligned and centred as a row, with each
 * bar's height scaled from the lengths given to setRectHeights. It takes the pager's page-change
 * listener, tracks the current page to colour its bar and passes every page event on to the
 * listener set on it. Sizes and colours are read from resources once, in the constructor. The bars
 * are worked out anew on each draw from the adapter's count at that moment.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.svenbenny.mibkit.ColorResources;
import com.alvavex.svenbenny.mibkit.DimenResources;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

/**
 * Page indicator of the issue pager: one bar per vertical, as tall as the vertical is long
 * (between the minimum and maximum bar height), the current one in the selected colour.
 */
public class RectPageIndicator extends View implements PageIndicator {
  private ViewPager viewPager;
  private ViewPager.OnPageChangeListener listener;
  /**
   * May be null or shorter than the page count; pages without an entry are drawn at full height.
   */
  private List<Float> rectHeights;
  /**
   * Index of the bar drawn in the selected colour; both setCurrentItem and onPageSelected update
   * it.
   */
  private int currentPage;
  private final float rectWidth;
  private final float gapWidth;
  private final float minRectHeight;
  private final float maxRectHeight;
  private final float cornerRadius;
  private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RectPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    Resources res = getResources();
    rectWidth = res.getDimension(DimenResources.default_rectPageIndicator_rectWidth);
    gapWidth = res.getDimension(DimenResources.default_rectPageIndicator_gapWidth);
    minRectHeight = res.getDimension(DimenResources.default_rectPageIndicator_minRectHeight);
    maxRectHeight = res.getDimension(DimenResources.default_rectPageIndicator_maxRectHeight);
    cornerRadius = res.getDimension(DimenResources.default_rectPageIndicator_cornerRadius);
    selectedPaint.setColor(res.getColor(ColorResources.default_rectPageIndicator_selectedColor));
    unselectedPaint.setColor(res.getColor(ColorResources.default_rectPageIndicator_unselectedColor));
  }

  /**
   * Lengths of the verticals, in the order of the pages; the longest gets the maximum height.
   */
  public void setRectHeights(List<Float> rectHeights) {
    this.rectHeights = rectHeights;
    invalidate();
  }

  @Override
  public void setViewPager(ViewPager view) {
    viewPager = view;
    // Takes the pager's listener slot, so whatever listened there before must be set on this
    // indicator to keep hearing page changes.
    viewPager.setOnPageChangeListener(this);
    currentPage = viewPager.getCurrentItem();
    invalidate();
  }

  @Override
  public void setViewPager(ViewPager view, int initialPosition) {
    setViewPager(view);
    setCurrentItem(initialPosition);
  }

  @Override
  public void setCurrentItem(int item) {
    // Needs setViewPager first, because viewPager is null until then.
    viewPager.setCurrentItem(item);
    currentPage = item;
    invalidate();
  }

  @Override
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void notifyDataSetChanged() {
    // Nothing is cached: the page count is read from the adapter on each draw.
    invalidate();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (listener != null)
      listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
  }

  @Override
  public void onPageSelected(int position) {
    currentPage = position;
    invalidate();
    if (listener != null)
      listener.onPageSelected(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (listener != null)
      listener.onPageScrollStateChanged(state);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Tall enough for the tallest bar plus vertical padding, unless the parent's spec limits it.
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) maxRectHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    if (count == 0)
      return;
    float longest = 0;
    for (int i = 0; rectHeights != null && i < rectHeights.size(); i++)
      longest = Math.max(longest, rectHeights.get(i));
    // Centres the row: a width of 300 with 3 bars of 20 and gaps of 10 gives left = (300 - 60 -
    // 20) / 2 = 110.
    float left = (getWidth() - count * rectWidth - (count - 1) * gapWidth) / 2;
    float bottom = getHeight() - getPaddingBottom();
    for (int i = 0; i < count; i++) {
      float height = maxRectHeight;
      if (longest > 0 && i < rectHeights.size())
        height = minRectHeight + (maxRectHeight - minRectHeight) * rectHeights.get(i) / longest;
      RectF rect = new RectF(left, bottom - height, left + rectWidth, bottom);
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, i == currentPage ? selectedPaint : unselectedPaint);
      left += rectWidth + gapWidth;
    }
  }
}
