package com.alvavex.svenbenny.applib.retained;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import football.tribune.R;
import com.alvavex.svenbenny.applib.views.PlaylistView;
import com.alvavex.svenbenny.mibkit.utils.AudioPlaylistPlayer;

/**
 * Fragment responsible for displaying playlist view.
 */
public class PlaylistFragment extends BaseToolbarFragment {
	private static String logTag = PlaylistFragment.class.getSimpleName();

	/**
	 * Retained across configuration changes, so playlistPlayer survives while the view is rebuilt
	 * in each onCreateView.
	 */
	public static PlaylistFragment newInstance() {
		final PlaylistFragment fragment = new PlaylistFragment();

		// Retain instance across configuration changes
		fragment.setRetainInstance(true);

		return fragment;
	}

	/**
	 * Must be set before onCreateView, which passes it to the view as is.
	 */
	public AudioPlaylistPlayer playlistPlayer;
	public PlaylistView playlistView;

	public PlaylistFragment() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// add action bar title to action bar
		setActionBarTitle(R.string.playlistActionBarTitle);

		// hide application icon when playlist fragment is visible
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);

		// The playlist layout must contain R.id.playlistView for the next step.
		final ViewGroup rootview = (ViewGroup)inflater.inflate(R.layout.playlist_fragment, container, false);

		// set playlist view
		playlistView = (PlaylistView)rootview.findViewById(R.id.playlistView);
		playlistView.setPlayer(playlistPlayer);

		return rootview;
	}

	/**
	 * Only the home icon is restored here; the title and menu items are restored by
	 * BaseToolbarFragment.onDestroy.
	 */
	@Override
	public void onDestroyView() {
		// show application icon when playlist fragment is destroyed
		getActivity().getActionBar().setDisplayShowHomeEnabled(true);

		super.onDestroyView();
	}
}
