package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Plays the audio tracks of the issue being read, one after the other; a track that repeats at its
 * end plays again. AudioPlaylistEvent "play" starts the queue and "stop" stops it.
 */
public class AudioPlaylistPlayer implements MediaPlayer.OnCompletionListener {
	/**
	 * Which issue the playlist belongs to (its path's hash code).
	 */
	public int ownerId;
	public final ArrayList<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
	/**
	 * Indexes of the tracks still to play.
	 */
	public final LinkedList<Integer> playQueue = new LinkedList<Integer>();
	public int currentIndex = -1;
	private final Context context;
	private MediaPlayer player;

	public AudioPlaylistPlayer(Context context) {
		this.context = context;
		EventBus.getDefault().register(this);
	}

	public void addItem(PlaylistItem item) {
		playlistItems.add(item);
		// The queue holds the new track's index, so tracks play in the order they were added.
		playQueue.add(playlistItems.size() - 1);
	}

	/**
	 * Plays the next track of the queue; with none left, playback ends.
	 */
	final void playNext() {
		// Releasing first means at most one MediaPlayer exists at a time.
		resetPlayback();
		Integer next = playQueue.poll();
		// With an empty queue nothing plays, and currentIndex stays on the last track played.
		if (next == null)
			return;
		currentIndex = next;
		player = MediaPlayer.create(context, playlistItems.get(currentIndex).uri);
		// create gives null when the track can't be prepared; nothing plays then, and the queue
		// does not advance.
		if (player != null) {
			player.setOnCompletionListener(this);
			player.start();
		}
	}

	public void stop() {
		if (player != null)
			player.stop();
		resetPlayback();
	}

	public void resetPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A repeating track starts over without touching the queue, so later tracks wait until
		// stop.
		if (playlistItems.get(currentIndex).repeatAtEnd) {
			mp.seekTo(0);
			mp.start();
		} else {
			playNext();
		}
	}

	public void onEventMainThread(AudioPlaylistEvent event) {
		if ("stop".equals(event.mAction))
			stop();
		else if ("play".equals(event.mAction))
			playNext();
	}
}
