/*
 * Plays one media item, configured by the extras that createArguments builds, in an activity that
 * closes when touched outside its window. onCreate reads those extras and sets up the video view:
 * looping, closing at the end, and, for media type 1, a fixed size with taps outside the video
 * closing the activity. The playback position and playing state go into the saved state and are
 * applied again when the activity is recreated. onPause and onResume share wasPlaying so that
 * playback paused by an ordinary pause restarts on resume.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

public class MediaActivity extends FragmentActivity {
	private AlvaVexVideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ViewGroup container = (ViewGroup) getLayoutInflater().inflate(LayoutResources.media_activity_fragment, null);
		// If inflation yields nothing, all setup is skipped and videoView stays null, which the
		// lifecycle methods below check before use.
		if (container != null) {
			setContentView(container);
			setFinishOnTouchOutside(true);

			Bundle bundle = getIntent().getExtras();
			// These keys match the ones written by createArguments.
			int mediatype = bundle.getInt("mediatype");
			int height = bundle.getInt("height");
			int width = bundle.getInt("width");
			String uri = bundle.getString("uri");
			final boolean hideMediaAtEnd = bundle.getBoolean("hide-media-at-end");
			boolean repeatMediaAtEnd = bundle.getBoolean("repeat-media-at-end");
			boolean fullscreen = bundle.getBoolean("fullscreen");
			if (fullscreen)
				container.setBackgroundColor(Color.BLACK);
			AlvaVexVideoView videoView = (AlvaVexVideoView) container.findViewById(IdResources.mediaVideoView);
			this.videoView = videoView;
			videoView.setSource(Uri.parse(uri));
			videoView.setMediaController(new MediaController(this));
			videoView.setLooping(repeatMediaAtEnd);
			// The activity closes at the end of playback only when hideMediaAtEnd was set in the
			// block.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaplayer) {
						if (hideMediaAtEnd)
							finish();
					}
			});
			// Only media type 1 gets the block's pixel size and tap-to-close; type 2 is the
			// fullscreen case, which only gets a black background above.
			if (mediatype == 1) {
				ViewGroup.LayoutParams layoutparams = videoView.getLayoutParams();
				layoutparams.width = width;
				layoutparams.height = height;
				videoView.setLayoutParams(layoutparams);
				gestureDetector = new GestureDetector(this, new TapListener());
				// Touches on the video return false, so the container does not consume them. Every
				// other touch returns true, which keeps the gesture sequence coming so the
				// detector can see the up event of a tap and close the activity.
				container.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionevent) {
							View touchTarget = MIBUtils.findViewAt(container, motionevent, AlvaVexVideoView.class);
							boolean delegateToView = true;
							if (touchTarget != null) {
								delegateToView = false;
							} else {
								if (gestureDetector.onTouchEvent(motionevent))
									finish();
								delegateToView = true;
							}
							
							return delegateToView;
						}
				});
			}
			// A fresh start plays at once. After recreation the video seeks to the saved position
			// and plays only if it was playing before. A paused position of 0 is turned into a
			// seek to 1.
			if (savedInstanceState == null) {
				videoView.start();
			} else {
				int i = savedInstanceState.getInt("currentPosition", 0);
				videoView.seekTo(i);
				if (savedInstanceState.getBoolean("isPlaying", false))
					videoView.start();
				else if (i == 0)
					videoView.seekTo(1);
			}
		}
	}

	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (videoView != null) {
			bundle.putInt("currentPosition", videoView.getCurrentPosition());
			// The video also counts as playing if onPause already paused it, because wasPlaying
			// holds that state once onPause has run.
			bundle.putBoolean("isPlaying", videoView.isPlaying() || wasPlaying);
		}
	}

	/**
	 * This runs after onCreate, so a video saved as playing is seeked and started a second time
	 * here.
	 */
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		int i = bundle.getInt("currentPosition");
		if (bundle.getBoolean("isPlaying") && videoView != null) {
			videoView.seekTo(i);
			videoView.start();
		}
	}

	protected void onResume() {
		super.onResume();
		if (videoView != null && wasPlaying) {
			wasPlaying = false;
			videoView.start();
		}
	}

	protected void onPause() {
		// Finishing and configuration changes are left out, so wasPlaying records only an ordinary
		// pause, which onResume then undoes.
		if (!isFinishing() && !isChangingConfigurations()) {
			if (videoView != null) {
				wasPlaying = videoView.isPlaying();
				if (wasPlaying)
					videoView.pause();
			} else {
				wasPlaying = false;
			}
		}
		super.onPause();
	}

	public static Bundle createArguments(MediaBlock block) {
		Bundle bundleCreated;
		boolean requestedFullscreen;

		bundleCreated = new Bundle();
		// Fullscreen is derived from the media type: type 2 gives true, so the container turns
		// black; any other type gives false.
		requestedFullscreen = (block.mediaType == 2);
		bundleCreated.putInt("height", block.height);
		bundleCreated.putInt("width", block.width);
		bundleCreated.putString("uri", block.getUri().toString());
		bundleCreated.putInt("mediatype", block.mediaType);
		bundleCreated.putBoolean("hide-media-at-end", block.hideMediaAtEnd);
		bundleCreated.putBoolean("repeat-media-at-end", block.repeatMediaAtEnd);
		bundleCreated.putBoolean("fullscreen", requestedFullscreen);

		return bundleCreated;

	}

	/**
	 * Created only for media type 1, together with the container's touch listener.
	 */
	GestureDetector gestureDetector;
	private boolean wasPlaying;

	// Reports taps on the area around the video so the activity can close.
	private class TapListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true makes gestureDetector.onTouchEvent report the tap, and that is what
		 * triggers finish().
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

}
