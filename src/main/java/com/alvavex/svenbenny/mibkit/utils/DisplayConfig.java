package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;

/**
 * Where the scaled issue page (height by width) sits on the screen: the margins that centre it,
 * which are also the offsets of its blocks.
 */
public class DisplayConfig {
	public int screenWidth;
	public int screenHeight;
	public int sideMargin;
	public int topMargin;
	public int topInset;
	public int offsetX;
	public int offsetY;

	public DisplayConfig(DisplayMetrics metrics, int orientation, int height, int width) {
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Clamped at 0 so a page larger than the screen gets no negative margin. Example: screen
		// width 1080 and page width 1000 give 40.
		sideMargin = Math.max(0, (screenWidth - width) / 2);
		topMargin = Math.max(0, (screenHeight - height) / 2);
		topInset = topMargin;
		offsetX = sideMargin;
		offsetY = topMargin;
	}
}
