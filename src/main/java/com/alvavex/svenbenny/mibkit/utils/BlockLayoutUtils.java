package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Block;

/**
 * Layout helpers of the reader.
 */
public final class BlockLayoutUtils {

	/**
	 * View id for a block or media id: the same text always gives the same positive id, kept
	 * below the range of the app's resource ids.
	 */
	public static int toViewId(String id) {
		// The mask clears the sign bit and the +1 keeps the id off 0, giving ids from 1 to
		// 0x1000000. Different texts can still collide.
		return (id.hashCode() & 0x00FFFFFF) + 1;
	}

	/**
	 * Factor that fits the issue page on the screen, its short side to the screen's short side and
	 * its long side to the long one, so it is the same in both orientations.
	 */
	public static float getScaleFactor(DisplayMetrics metrics, IssueSize size) {
		int shortScreen = Math.min(metrics.widthPixels, metrics.heightPixels);
		int longScreen = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortPage = Math.min(size.width, size.height);
		int longPage = Math.max(size.width, size.height);
		// Example: a 1080x1920 screen and a 768x1024 page give min(1080/768, 1920/1024) =
		// min(1.406, 1.875) = 1.406.
		return Math.min((float) shortScreen / shortPage, (float) longScreen / longPage);
	}

	/**
	 * A block's size, placed at the offsets of the page on the screen.
	 */
	public static FrameLayout.LayoutParams createLayoutParams(Block block, DisplayConfig displayConfig) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(block.width, block.height);
		params.leftMargin = displayConfig.offsetX;
		params.topMargin = displayConfig.offsetY;
		return params;
	}
}
