package com.alvavex.svenbenny.mibkit.vertical;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.utils.FileRemover;

import de.greenrobot.event.EventBus;

final class SlideShowGestureListener extends GestureDetector.SimpleOnGestureListener {
	final VerticalFragment owner;



	SlideShowGestureListener(VerticalFragment owner, byte b) {
		this(owner);
	}
	private SlideShowGestureListener(VerticalFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Maps the tap position to a zone using the owner's margins and compact mode, then posts
		// it on the event bus.
		int zone = FileRemover.getHotZone(e,
				displayMetrics,
				owner.hotzoneMargin,
				owner.issueBorder,
				owner.compact);
        HotZoneEvent event = new HotZoneEvent();
        event.mZone = zone;
        EventBus.getDefault().post(event);
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		// Long presses are only posted as an event; nothing here handles them.
		EventBus.getDefault().post(new LongPressEvent());
	}
}
