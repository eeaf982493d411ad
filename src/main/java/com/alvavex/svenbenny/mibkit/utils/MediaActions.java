package com.alvavex.svenbenny.mibkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

/**
 * What media links and popups do: media plays inline in its view, in MediaActivity (block-sized
 * or full screen) or in a player outside the app; a popup's url goes to UriRouter or the
 * in-app browser.
 */
public final class MediaActions {

	/**
	 * Action "play" plays, "pause" pauses and any other action toggles. Media of play mode 2 and
	 * media not shown inline only open on "play".
	 */
	public static void perform(Activity activity, View root, MediaHandle handle, final MediaBlock block, String action, String verticalId, String issueGuid) {
		boolean play = "play".equalsIgnoreCase(action);
		// Media of play mode 2, and media with a mediaType other than 0, never use an inline view;
		// for them only play does anything.
		if (block.playMode == 2 || block.mediaType != 0) {
			if (play && block.playMode == 2) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(block.getUri(), "video/*"));
				if (handle.listener != null)
					handle.listener.openURL(block.getUri().toString(), verticalId);
			} else if (play) {
				activity.startActivity(new Intent(activity, MediaActivity.class).putExtras(MediaActivity.createArguments(block)));
			}
			return;
		}
		// The view is looked up by the same id it got from mediaId; a missing view, or one of
		// another type, ends the action here.
		View found = root == null ? null : root.findViewById(BlockLayoutUtils.toViewId(block.mediaId));
		if (!(found instanceof AlvaVexVideoView))
			return;
		final AlvaVexVideoView view = (AlvaVexVideoView) found;
		// Any action other than play pauses a playing view, so a toggle pauses.
		if ("pause".equalsIgnoreCase(action) || (!play && view.isPlaying())) {
			view.pause();
		} else {
			// Set on every play, replacing the previous completion listener.
			view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (block.hideMediaAtEnd)
						view.setVisibility(View.GONE);
				}
			});
			// Shown before playing, since an earlier end may have hidden it.
			view.setVisibility(View.VISIBLE);
			handle.play(view, block.mediaId, verticalId);
		}
	}

	/**
	 * A link the reader handles itself goes to UriRouter, any other opens in WebViewActivity.
	 */
	public static void openPopupUrl(View root, Vertical vertical, String url) {
		Context context = root.getContext();
		if (!UriRouter.dispatch(Uri.parse(url), context))
			context.startActivity(new Intent(context, WebViewActivity.class).putExtras(WebViewActivity.createArguments(url, false)));
	}
}
