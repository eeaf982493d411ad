/*
 * An ImageView bound to an ImageBlock. When detached, it cancels any pending Universal Image
 * Loader display task and drops its drawable. On its first hardware-accelerated draw that finds a
 * bitmap, it switches to a software layer if the bitmap is larger than the canvas allows.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageBlockView extends ImageView
{
	final ImageBlock block;
	private boolean sizeKnown = false;
	private int bitmapHeight;
	private int bitmapWidth;

	public ImageBlockView(ImageBlock block, Context context)
	{
		super(context);
		this.block = block;
	}

	@Override public final void onDetachedFromWindow()
	{
		// Cancel before clearing the drawable, so a load that finishes after detach does not set
		// an image on this view.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(this);
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override protected final void onDraw(Canvas canvas)
	{
		// fall back to software rendering when the bitmap exceeds the hardware canvas limits
		if (canvas.isHardwareAccelerated() && !sizeKnown)
		{
			Drawable drawable = getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable)
			{
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				if (bitmap != null)
				{
					bitmapWidth = bitmap.getWidth();
					bitmapHeight = bitmap.getHeight();
					sizeKnown = true;
				}
			}

			// Until a BitmapDrawable with a bitmap has been seen, both sizes stay 0, so this check
			// cannot switch the layer type.
			if (canvas.getMaximumBitmapHeight() < bitmapHeight || canvas.getMaximumBitmapWidth() < bitmapWidth)
			{
				setLayerType(LAYER_TYPE_SOFTWARE, null);
			}
		}

		super.onDraw(canvas);
	}
}
