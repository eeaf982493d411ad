/*
 * Feedback screen built on AppboyFeedbackFragment that repeats BaseToolbarFragment's action bar
 * handling, because it extends the Appboy class instead. onCreateView shows a centered custom
 * title on a grey action bar and posts an event that hides the other menu items. onDestroy
 * restores the custom background colour and shows the items again. It nests the superclass's view
 * inside its own layout, and keeps the same now-reading issue check, demo-load event and
 * reflective clearing of the child fragment manager field on detach.
 */
package com.alvavex.svenbenny.applib.retained;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appboy.ui.AppboyFeedbackFragment;
import football.tribune.R;
import com.alvavex.svenbenny.applib.BaseReaderActivity;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;

public final class FeedbackFragment extends AppboyFeedbackFragment {
	private static final String logTag = BaseToolbarFragment.class.getSimpleName();

	/**
	 * Fully qualified because java.lang.reflect.Field is not imported here; null when the lookup
	 * in the static block fails.
	 */
	private static final java.lang.reflect.Field childFragmentManagerField;

	public FeedbackFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final int titleResource = R.string.feedback_title;

		final ActionBar actionBar = getActivity().getActionBar();
		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		final View customNav = getActivity().getLayoutInflater().inflate(R.layout.actionbar_title_view, null);
		final TextView textview = (TextView)customNav.findViewById(R.id.action_bar_title);
		textview.setText(titleResource);
		actionBar.setCustomView(customNav, params);
		actionBar.setDisplayShowCustomEnabled(true);
		// Replaced in onDestroy by the custom_actionbar_background_color drawable.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.solid_grey_40)));

		// hide actionbar items before displaying fragment
		EventBus.getDefault().post(new ToggleMenuItemVisibilityEvent(View.GONE));

		// The Appboy view is built after the action bar is set up, then nested in the
		// feedback_fragment wrapper.
		final View feedbackFragment = super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with container for layout parameters but not attached; the wrapper is what this
		// fragment returns.
		final ViewGroup tempRoot = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.feedback_fragment, container, false);
		tempRoot.addView(feedbackFragment);

		return tempRoot;
	}

	@Override
	public void onDestroy() {
		final ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.custom_actionbar_background_color)));
		EventBus.getDefault().post(new ToggleMenuItemVisibilityEvent(View.VISIBLE));

		// Ensure demo magazine is displayed once fragment is destroyed if our MIBIssue no longer exists
		final IssueFragment itemFragment = (IssueFragment)getFragmentManager().findFragmentByTag(BaseReaderActivity.nowReadingTag);

		// Same rule as BaseToolbarFragment: demo content is requested only when a live issue
		// fragment's file has gone from disk.
		if (itemFragment != null && itemFragment.isRemoving() == false && itemFragment.issue != null) {
			if (new File(itemFragment.issue.path).exists() == false) {
				EventBus.getDefault().post(new LoadDemoMIBEvent());
			}
		}

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// ensure mChildFragmentManager is nulled even if onDestroy is not called
		if (childFragmentManagerField != null) {
			try {
				childFragmentManagerField.set(this, null);
			} catch (final Exception e) {
				DebugLog.error(logTag, "Error setting mChildFragmentManager field", e);
			}
		}
	}

	static {
		java.lang.reflect.Field f = null;

		try {
			// getDeclaredField does not search superclasses, so the lookup names the support
			// Fragment class directly.
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (final NoSuchFieldException e) {
			DebugLog.error(logTag, "Error getting mChildFragmentManager field", e);
		}

		childFragmentManagerField = f;
	}
}
