/*
 * Shows its drawable through an image matrix built from a zoom factor and a focus point held as
 * fractions of the image. Pinches multiply the zoom and one-finger moves shift the focus, both
 * through setZoom, which clamps the values and rebuilds the matrix. A change of view size rebuilds
 * the matrix as well.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the reader can pinch between the min and max zoom and pan; zoom 1 fits the image to
 * the view.
 */
public class ZoomableImageView extends ImageView {
    private float minZoom = 1f;
    /**
     * Equal to minZoom by default, so the image cannot zoom until a larger maximum is set; neither
     * setter reapplies the current zoom.
     */
    private float maxZoom = 1f;
    private float zoom = 1f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    /**
     * Kept from every event, the first touch included, so each move is measured from the point
     * before.
     */
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the current focus, not the pinch point: zoom 2 with a factor of 1.1
                // becomes 2.2, then clamped.
                setZoom(zoom * detector.getScaleFactor(), focusX, focusY);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    /**
     * The focus is the point of the image, as fractions of its size, that shows at the centre of
     * the view; the zoom is kept between min and max.
     */
    public void setZoom(float scale, float focusXFraction, float focusYFraction) {
        zoom = Math.max(minZoom, Math.min(maxZoom, scale));
        focusX = Math.max(0f, Math.min(1f, focusXFraction));
        focusY = Math.max(0f, Math.min(1f, focusYFraction));
        setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        Drawable drawable = getDrawable();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && drawable != null) {
            float scale = fitScale(drawable) * zoom;
            // Turns the finger's pixel move into a focus fraction: a 1000 px wide image shown at
            // scale 1 and dragged 100 px right lowers the focus by 0.1, so the image follows the
            // finger.
            setZoom(zoom, focusX - (event.getX() - lastX) / (drawable.getIntrinsicWidth() * scale),
                    focusY - (event.getY() - lastY) / (drawable.getIntrinsicHeight() * scale));
        }
        lastX = event.getX();
        lastY = event.getY();
        super.onTouchEvent(event);
        // Always consumes the event, so the view keeps getting the moves of the gesture.
        return true;
    }

    private float fitScale(Drawable drawable) {
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Skipped until there is a drawable and the view has a size; onSizeChanged then applies
        // it.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0)
            return;
        float scale = fitScale(drawable) * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * scale,
                getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * scale);
        setImageMatrix(matrix);
    }
}
