package com.alvavex.svenbenny.applib.retained;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import football.tribune.R;
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent;
import com.alvavex.svenbenny.mibkit.IssueViewFactory;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parser.IssueParser;
import com.alvavex.svenbenny.mibkit.utils.AudioPlaylistPlayer;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collections;

import org.xml.sax.SAXException;

/**
 * Fragment that displays a single issue.
 */
public class IssueFragment extends BaseToolbarFragment {
	/**
	 * MIBPath is required, since onCreateView returns no view when it is null; MIBUrl may be null.
	 */
	public static IssueFragment newInstance(final String MIBPath, final String MIBUrl) {
		final Bundle bundle = new Bundle();
		bundle.putString("MIBPath", MIBPath);
		bundle.putString("MIBUrl", MIBUrl);

		final IssueFragment issueFragment = new IssueFragment();
		issueFragment.setArguments(bundle);
		return issueFragment;
	}

	private static final String logTag = IssueFragment.class.getSimpleName();
	private AudioPlaylistPlayer audioPlayer;
	public MIBIssue issue;
	private String issuePath;
	private String issueUrl;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// this forces new menu creation for every fragment
		setHasOptionsMenu(true);
	}
	
	public IssueFragment() {
		super();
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
		final Bundle args = getArguments();
		// getArguments must be non-null, so instances should come from newInstance.
		issuePath = args.getString("MIBPath");
		issueUrl = args.getString("MIBUrl");

		// sanity check
		if (issuePath == null) {
			return null;
		}

		// check for a starting position
		final SharedPreferences settings = getActivity().getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);
		final SharedPreferences startingPosition = getActivity().getSharedPreferences("StartingPosition", Context.MODE_PRIVATE);
		// A one-shot start index stored under the issue path wins and is removed once read; -1
		// means none stored.
		int startIndex = startingPosition.getInt(issuePath, -1);
		if (startIndex != -1) {
			// remove used start indexes
			startingPosition.edit().remove(issuePath).apply();
		} else {
			// restore saved position
			String path = settings.getString("issue", "");

			// sanity check that directory paths have trailing slash
			if (issuePath.endsWith(File.separator)) {
				// Matches the saved path's trailing separator to issuePath, so saved "issues/x"
				// and issuePath "issues/x/" compare equal.
				if (!path.endsWith(File.separator)) {
					path += File.separator;
				}
			} else {
				if (path.endsWith(File.separator)) {
					path = path.substring(0, path.length() - 1);
				}
			}
			// only if restoring the current issue will the startIndex be used
			if (issuePath.equals(path)) {
				// The saved vertical position applies only when the saved issue is this one; any
				// other issue starts at 0.
				startIndex = settings.getInt("vertical", 0);
			} else {
				startIndex = 0;
			}
		}

		final IssueViewFactory issueViewFactory = new IssueViewFactory();

		// Create or retrieve MIBIssue object.
		if (savedInstanceState != null) {
			// A parcelled issue from saved state avoids re-parsing; issue may also still be set on
			// this instance.
			issue = savedInstanceState.getParcelable("issue");
		}

		if (issue == null) {
			try {
				// SAXException leaves issue null, and the fragment then returns no view.
				issue = IssueParser.parse(issuePath, getResources());
			} catch (final SAXException e) {
				e.printStackTrace();
			}
		}

		// error parsing the MIBIssue
		if (issue == null) {
			return null;
		}

		// Create or retrieve AudioPlaylistPlayer object.
		final RetainedFragment<AudioPlaylistPlayer> playlistRetainedFragment = RetainedFragment.getOrCreate(getFragmentManager(), "audioPlaylistPlayer");
		audioPlayer = playlistRetainedFragment.value;
		// The path's hashCode is the owner key, so paths with equal hash codes count as the same
		// owner; a null player is skipped.
		if (audioPlayer != null && audioPlayer.ownerId != issuePath.hashCode()) {
			// Stop any current audio playback before switching to new issue
			audioPlayer.stop();

			// Set owner ID for AudioPlaylistPlayer
			audioPlayer.ownerId = issuePath.hashCode();

			// clear playlist before adding new audio tracks
			DebugLog.debug("PlaylistPlayer", "clearPlaylist");
			// Playlist, queue, playback and index are all reset before the new issue's tracks are
			// added; currentIndex -1 means nothing selected.
			audioPlayer.playlistItems.clear();
			audioPlayer.playQueue.clear();
			audioPlayer.resetPlayback();
			audioPlayer.currentIndex = -1;

			// populate AudioPlaylistPlayer with audio tracks from new issue
			for (final PlaylistItem track : Collections.unmodifiableList(issue.audioTracks)) {
				audioPlayer.addItem(track);
			}
		}

		EventBus.getDefault().post(new MIBIssueAvailableEvent());
		
		// Retrieve UserAgent from FulfillmentService Singleton
		final FulfillmentService fulfillmentService = FulfillmentService.getInstance();
		// Without a running service instance the issue view gets an empty user agent.
		final String userAgent = fulfillmentService != null ? fulfillmentService.userAgent : "";

		DebugLog.debug(logTag, "args: " + args.toString());
		// The host activity must be a BaseReaderActivity for this cast to hold.
		return issueViewFactory.createIssueView(this, (BaseReaderActivity)getActivity(), startIndex, issue, issueUrl, userAgent);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Scrubber visibility is restored here because the view only exists after onCreateView.
		if (savedInstanceState != null && savedInstanceState.getBoolean("scrubberVisible")) {
			final ScrubberDrawer scrubberDrawer = (ScrubberDrawer)getView().findViewById(R.id.scrubber_drawer);
			if (scrubberDrawer != null) {
				// force scrubber to display immediately
				scrubberDrawer.showImmediately();
			}
		}

		super.onViewCreated(view, savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		if (getView() != null) {
			final ScrubberDrawer scrubberDrawer = (ScrubberDrawer)getView().findViewById(R.id.scrubber_drawer);
			if (scrubberDrawer != null) {
				// store scrubber visibility
				outState.putBoolean("scrubberVisible", scrubberDrawer.visible);
			}
		}

		// Saved even when null, so a restore with a parsed issue skips parsing.
		outState.putParcelable("issue", issue);
		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

		// no need to store if fragment wasn't initialized
		final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);
		// Skipped when onCreateView returned no view; the issue view must contain R.id.pager
		// for the cast.
		if (sharedPreferences != null && issuePath != null && getView() != null) {
			// Records the pager position and issue so the next onCreateView for the same path
			// resumes there.
			sharedPreferences.edit().putInt("vertical", ((IssueViewPager)getView().findViewById(R.id.pager)).getCurrentItem()).putString("issue", issuePath).putString("MIBUrl", issueUrl).apply();
		}
	}
}
