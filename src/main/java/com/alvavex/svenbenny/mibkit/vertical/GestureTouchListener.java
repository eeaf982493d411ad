package com.alvavex.svenbenny.mibkit.vertical;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
	final VerticalFragment owner;



	GestureTouchListener(VerticalFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Always consumes the touch, so views underneath get no touch events.
		owner.gestureDetector.onTouchEvent(event);
		return true;
	}
}
