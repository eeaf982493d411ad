package com.alvavex.svenbenny.mibkit.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

/**
 * Plays the inline media of a vertical, one media view at a time, and answers a media controller
 * about it. Its state goes into a Bundle under its mode: the position of its vertical, or
 * DEFAULT_MODE for a handle of its own.
 */
public class MediaHandle {
	public static final int DEFAULT_MODE = -1;

	/**
	 * Told what the media does, for analytics.
	 */
	public interface Listener {
		void unhandledCommand(String command, String commandParam, String callingVerticalId, String callingIssueGuid, Uri uriParameter);

		void mediaStopped(String mediaId, String callingVerticalId);

		void mediaStarted(String mediaId, String callingVerticalId);

		void openURL(String url, String callingVerticalId);
	}

	/**
	 * True while the handle has a media view, playing or paused.
	 */
	public boolean active;
	public Listener listener;
	public int bufferPercentage;
	private final Activity activity;
	private final int mode;
	private AlvaVexVideoView view;
	private String mediaId;
	private String verticalId;

	public MediaHandle(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	/**
	 * Plays the media view; the media that played before is stopped.
	 */
	final void play(AlvaVexVideoView view, String mediaId, String verticalId) {
		// Only a different view stops the old one; playing the same view again sends no
		// mediaStopped.
		if (this.view != null && this.view != view)
			stopAll();
		this.view = view;
		this.mediaId = mediaId;
		this.verticalId = verticalId;
		active = true;
		view.start();
		if (listener != null)
			listener.mediaStarted(mediaId, verticalId);
	}

	public int getCurrentPosition() {
		// Without a view, the position and the duration both read as 0.
		return view == null ? 0 : view.getCurrentPosition();
	}

	public int getDuration() {
		return view == null ? 0 : view.getDuration();
	}

	public void seekTo(int position) {
		if (view != null)
			view.seekTo(position);
	}

	public boolean isPlaying() {
		return view != null && view.isPlaying();
	}

	public void pause() {
		if (view != null)
			view.pause();
	}

	public void start() {
		if (view != null)
			view.start();
	}

	public boolean canSeekForward() {
		return view != null && view.canSeekForward();
	}

	public boolean canSeekBackward() {
		return view != null && view.canSeekBackward();
	}

	private static String key(int mode) {
		return "media handle " + mode;
	}

	public void saveState(Bundle outState) {
		// Nothing is saved without a media, so restoreState then finds no bundle and leaves the
		// handle as it is.
		if (mediaId != null) {
			Bundle state = new Bundle();
			state.putString("mediaId", mediaId);
			state.putString("verticalId", verticalId);
			state.putInt("position", getCurrentPosition());
			state.putBoolean("playing", isPlaying());
			outState.putBundle(key(mode), state);
		}
	}

	/**
	 * Finds the media view again in the activity and puts it back where it was, playing if it
	 * played.
	 */
	public void restoreState(Bundle savedState) {
		// The key must match the mode that saveState used; a handle with another mode finds
		// nothing.
		Bundle state = savedState.getBundle(key(mode));
		if (state == null)
			return;
		// Relies on toViewId giving the view the same id it got when it was built from this
		// mediaId.
		View found = activity.findViewById(BlockLayoutUtils.toViewId(state.getString("mediaId")));
		// If the view is not back in the layout, the saved state is dropped.
		if (found instanceof AlvaVexVideoView) {
			view = (AlvaVexVideoView) found;
			mediaId = state.getString("mediaId");
			verticalId = state.getString("verticalId");
			active = true;
			view.seekTo(state.getInt("position"));
			if (state.getBoolean("playing"))
				view.start();
		}
	}

	/**
	 * Copies the state saved under a vertical's position from one Bundle to another.
	 */
	public static void transferState(Bundle from, Bundle to, int position) {
		// The key uses the position as its mode, matching handles created with that position.
		Bundle state = from.getBundle(key(position));
		if (state != null)
			to.putBundle(key(position), state);
	}

	/**
	 * Pauses the media and lets go of it.
	 */
	public void release() {
		pause();
		// release does not tell the listener; stopAll does that first.
		view = null;
		mediaId = null;
		active = false;
	}

	/**
	 * Pauses the media, tells the listener it stopped and lets go of it.
	 */
	public void stopAll() {
		// Checked before release, which clears view and mediaId.
		if (view != null && listener != null)
			listener.mediaStopped(mediaId, verticalId);
		release();
	}
}
