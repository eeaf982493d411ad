package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Static helpers of the reader: parcelling enums, colours, paths and quiet closing.
 */
public final class MIBUtils {

	/**
	 * Writes a presence byte, then the constant's name when there is one.
	 */
	public static void writeEnum(Enum<?> value, Parcel dest) {
		// A reader must read this byte first and read the name only when the byte is 1.
		dest.writeByte(value != null ? (byte) 1 : (byte) 0);
		if (value != null)
			dest.writeString(value.name());
	}

	/**
	 * "RRGGBB", with or without a leading '#', gives an opaque colour; null gives 0, which is
	 * fully transparent.
	 */
	public static int parseColor(String rgb) {
		if (rgb == null)
			return 0;
		// Color.parseColor throws IllegalArgumentException for text it can't parse.
		return Color.parseColor(rgb.startsWith("#") ? rgb : "#" + rgb);
	}

	/**
	 * The alpha is a fraction from 0 to 1, for example "0.5" with "FF0000" gives 0x80FF0000.
	 */
	public static int parseColorWithAlpha(String alpha, String rgb) {
		// The alpha fills the top byte, and any alpha bits of the rgb are masked off. For example,
		// 0.5 * 255 = 127.5 rounds to 128, which is 0x80. Float.parseFloat throws for text that is
		// not a number.
		return Math.round(Float.parseFloat(alpha) * 255) << 24 | parseColor(rgb) & 0xFFFFFF;
	}

	/**
	 * Without a base the source stays as it is.
	 */
	public static String prependBaseUrl(String src, String base) {
		return base == null ? src : base + src;
	}

	/**
	 * Folder of the assets shared by one device size and MIB version, for example "x_1024x768/5.0/";
	 * null when either is unknown.
	 */
	public static String getSharedDirectory(String device, String mibVersion) {
		if (device == null || mibVersion == null)
			return null;
		return device + File.separator + mibVersion + File.separator;
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * The topmost visible view of the given type under the touch, searched through the group's
	 * children and theirs; null when none (or no group).
	 */
	public static View findViewAt(ViewGroup group, MotionEvent event, Class<?> type) {
		if (group == null)
			return null;
		// Children are walked from last to first because later children draw on top.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			// A hidden child and its whole subtree are skipped.
			if (child.getVisibility() != View.VISIBLE || !isUnder(child, event))
				continue;
			if (type.isInstance(child))
				return child;
			// A group that is not of the type is searched inside; the first match in drawing order
			// wins.
			if (child instanceof ViewGroup) {
				View found = findViewAt((ViewGroup) child, event, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static boolean isUnder(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Both points are in screen coordinates, so scroll offsets and nesting don't matter.
		float x = event.getRawX() - location[0], y = event.getRawY() - location[1];
		// The bounds are half-open: x equal to the width is outside.
		return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
	}

	/**
	 * True when the touch falls on a pixel of the image that is not fully transparent.
	 */
	public static boolean isHit(ImageView image, MotionEvent event) {
		Drawable drawable = image.getDrawable();
		if (!(drawable instanceof BitmapDrawable) || !isUnder(image, event))
			return false;
		int[] location = new int[2];
		image.getLocationOnScreen(location);
		// The touch point relative to the view, minus the padding, is where the drawable is laid
		// out.
		float[] point = { event.getRawX() - location[0] - image.getPaddingLeft(), event.getRawY() - location[1] - image.getPaddingTop() };
		if (image.getScaleType() == ImageView.ScaleType.FIT_XY) {
			// the drawable is stretched over the view, without a matrix
			point[0] = point[0] * drawable.getIntrinsicWidth() / (image.getWidth() - image.getPaddingLeft() - image.getPaddingRight());
			point[1] = point[1] * drawable.getIntrinsicHeight() / (image.getHeight() - image.getPaddingTop() - image.getPaddingBottom());
		} else {
			Matrix inverse = new Matrix();
			// invert maps view coordinates back into the drawable. When the matrix can't be
			// inverted, inverse stays the identity.
			image.getImageMatrix().invert(inverse);
			inverse.mapPoints(point);
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The intrinsic size can differ from the bitmap's by density scaling. For example,
		// intrinsic width 100 over a 200-pixel bitmap gives scaleX 2.
		float scaleX = (float) bitmap.getWidth() / drawable.getIntrinsicWidth(), scaleY = (float) bitmap.getHeight() / drawable.getIntrinsicHeight();
		int x = (int) (point[0] * scaleX), y = (int) (point[1] * scaleY);
		// Points outside the bitmap count as a miss before getPixel is reached, so getPixel never
		// sees an out-of-range pixel.
		return x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight() && Color.alpha(bitmap.getPixel(x, y)) != 0;
	}

	/**
	 * Zone of a tap: 1 within the margin of the page's left edge, 2 within that of its right edge,
	 * 0 elsewhere. The page edges are the screen's in compact mode, else inside the side margins.
	 */
	public static int getHotZone(MotionEvent event, DisplayMetrics metrics, float margin, DisplayConfig border, boolean compact) {
		// Example: sideMargin 40, margin 50 and screen width 1080 give 1 for x < 90 and 2 for x >
		// 990.
		int side = compact ? 0 : border.sideMargin;
		if (event.getRawX() < side + margin)
			return 1;
		if (event.getRawX() > metrics.widthPixels - side - margin)
			return 2;
		return 0;
	}

	/**
	 * The file as kept in the shared folder of its device size and MIB version (next to it) when
	 * one is there, else the path itself.
	 */
	public static String resolvePath(String path, String sharedDir) {
		if (sharedDir != null) {
			File file = new File(path);
			// Example: page.jpg in folder a/b with sharedDir "x/5.0/" is looked up as
			// a/b/x/5.0/page.jpg.
			File shared = new File(file.getParent(), sharedDir + file.getName());
			if (shared.exists())
				return shared.getPath();
		}
		return path;
	}
}
