/*
 * Holds the settings for one compression run that CompressTask reads: source and target paths, an
 * optional notification and the event type to post.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Notification;
import android.content.Context;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

public class CompressRequest {
	static final String TAG = CompressRequest.class.getSimpleName();
	/**
	 * All requests share this counter; CompressTask uses and increments it for each notification
	 * it shows.
	 */
	static int notificationId = 0;

	public CompressTask task;
	String mibPath;
	String sourceDir;
	
	Notification notification;

	boolean notify = false;
	
	Context appContext;
	private Class<? extends CompressEvent> eventClass = CompressEvent.class;
	
	public CompressRequest(Context context) {
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Returns null if eventClass has no accessible no-argument constructor.
	 */
	protected final CompressEvent createEvent() {
		CompressEvent result = null;
		try {
			result = eventClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return result;
	}
}
