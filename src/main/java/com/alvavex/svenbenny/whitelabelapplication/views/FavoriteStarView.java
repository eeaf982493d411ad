/*
 * Draws a checkbox as a star whose ten-vertex outline, given as fractions, is scaled into the
 * padded view area on each size change and cached as a closed path. onDraw strokes that path and
 * fills it as well when the box is checked. Colours come from styled attributes with resource
 * defaults, or are fixed in the layout editor. toggle and setChecked request a redraw so the fill
 * tracks the checked state.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.CheckBox;


import football.tribune.R;

/**
 * A checkbox which appears to be a star
 */
public class FavoriteStarView extends CheckBox {

  private static final String TAG = FavoriteStarView.class.getSimpleName();
  /**
   * Vertices alternate outer tips and inner corners as 0..1 fractions of the content box, starting
   * at the top tip and going clockwise on screen.
   */
  private final PointF[] starPoints = new PointF[] {
          new PointF(0.5f, 0.0f),
          new PointF(0.63f, 0.36f),
          new PointF(1.0f, 0.4f),
          new PointF(0.71f, 0.65f),
          new PointF(0.79f, 1.0f),
          new PointF(0.5f, 0.76f),
          new PointF(0.22f, 1.0f),
          new PointF(0.32f, 0.65f),
          new PointF(0.0f, 0.4f),
          new PointF(0.36f, 0.36f),
   };
  /**
   * Allocated once in the constructor and only updated in onSizeChanged, so resizing creates no
   * new points.
   */
  private final PointF[] scaledPoints = new PointF[starPoints.length];
  private final Paint outlinePaint;
  private final Paint fillPaint;

  private final Path starPath;

  public FavoriteStarView(Context context) {
    this(context, null);
  }

  public FavoriteStarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FavoriteStarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    if (isInEditMode()) {
      outlinePaint.setColor(Color.LTGRAY);
      fillPaint.setColor(Color.BLUE);
    } else {
      int defaultFillColor = getResources().getColor(R.color.default_favoritestarcolor_fillColor);
      int defaultOutlineColor = getResources().getColor(R.color.default_favoritestarcolor_outlineColor);
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavoriteStarColor, defStyleAttr, 0);
      // Indices 0 and 1 are fill then outline colour, in the order of R.styleable.FavoriteStarColor.
      fillPaint.setColor(a.getColor(0, defaultFillColor));
      outlinePaint.setColor(a.getColor(1, defaultOutlineColor));
      // The TypedArray is pooled, so it is recycled only after both colours are read.
      a.recycle();
    }

    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(1.0f);
    fillPaint.setStyle(Paint.Style.FILL);

    for (int i=0; i<starPoints.length; ++i) {
      scaledPoints[i] = new PointF();
    }
    
    this.starPath = new Path();
    
    // Needed so onDraw runs for this view.
    setWillNotDraw(false);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    for (int i=0; i<starPoints.length; ++i) {
      // Each fraction scales by the size minus padding, then the leading padding is added. For
      // example, w = h = 100 with 10 padding on every side gives an 80 by 80 box, and (0.63, 0.36)
      // maps to (60.4, 38.8).
      scaledPoints[i].set(((w - getPaddingLeft() - getPaddingRight()) * starPoints[i].x) 
                            + getPaddingLeft(), 
              ((h - getPaddingTop() - getPaddingBottom()) * starPoints[i].y)
                            + getPaddingTop());
    }
   
    starPath.reset();
    starPath.moveTo(scaledPoints[0].x, scaledPoints[0].y);
    
    for (int i=1; i<scaledPoints.length; ++i) {
      starPath.lineTo(scaledPoints[i].x, scaledPoints[i].y);
    }
    starPath.close();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawPath(starPath, outlinePaint);
    
    if (isChecked()) {
      // The fill is drawn after the outline, so when checked it paints over the stroke.
      canvas.drawPath(starPath, fillPaint);
    }
  }

  @Override
  public void toggle() {
    super.toggle();
    // postInvalidate also works when called off the UI thread.
    postInvalidate();
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    postInvalidate();
  }
}
