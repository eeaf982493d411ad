package com.alvavex.svenbenny.mibkit.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.LongPressEvent;

/**
 * Gesture listener for an HtmlBlock: consumes double taps and posts a <code>LongPressEvent</code> on long press.
 */
final class HtmlGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final HtmlBlock block;

	HtmlGestureListener(HtmlBlock block)
	{
		this.block = block;
	}

	/**
	 * Returning true consumes the double tap, so it is not handled further.
	 */
	@Override public final boolean onDoubleTap(MotionEvent motionEvent)
	{
		return true; // consume
	}

	/**
	 * Each long press posts a new LongPressEvent.
	 */
	@Override public final void onLongPress(MotionEvent motionEvent)
	{
		de.greenrobot.event.EventBus.getDefault().post(new LongPressEvent());
	}
}
