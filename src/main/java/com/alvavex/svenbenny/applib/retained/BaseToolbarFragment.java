/*
 * Base fragment that takes over the activity's action bar. Subclasses call setActionBarTitle to
 * show a centered custom title and post an event that hides the other menu items; onDestroy turns
 * the custom view off and posts the event that shows them again. On destruction it also finds the
 * fragment tagged as now reading and posts a demo-load event when that fragment's issue file is no
 * longer on disk. A static initializer looks up the support Fragment's private child fragment
 * manager field once, and onDetach clears that field on every detach when the lookup worked.
 */
package com.alvavex.svenbenny.applib.retained;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.BaseReaderActivity;
import football.tribune.R;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisibilityEvent;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;

public abstract class BaseToolbarFragment extends Fragment {
	private static final String logTag = BaseToolbarFragment.class.getSimpleName();

	/**
	 * Null when the reflective lookup in the static block fails; onDetach checks for that before
	 * using it.
	 */
	private static final Field childFragmentManagerField;

	public BaseToolbarFragment() {
	}

	/**
	 * Uses the activity's inflater and returns the view unattached, with container supplying only
	 * layout parameters; the caller adds the returned view itself.
	 */
	public final View inflateLayout(final int layoutResource, final ViewGroup container, final boolean attachToRoot) {
		return LayoutInflater.from(getActivity()).inflate(layoutResource, container, false);
	}

	/**
	 * Shows the given title in the action bar and hides the action bar items.
	 *
	 * @param titleResource
	 */
	public final void setActionBarTitle(final int titleResource) {
		// configure action bar
		final ActionBar actionBar = getActivity().getActionBar();
		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Inflated with a null parent, so the custom view gets its size and centered gravity from
		// params when passed to setCustomView.
		final View customNav = getActivity().getLayoutInflater().inflate(R.layout.actionbar_title_view, null);
		final TextView textview = (TextView)customNav.findViewById(R.id.action_bar_title);
		textview.setText(titleResource);
		actionBar.setCustomView(customNav, params);
		actionBar.setDisplayShowCustomEnabled(true);

		// GONE here pairs with the VISIBLE posted in onDestroy, so the items stay hidden only
		// while this fragment lives.
		EventBus.getDefault().post(new ToggleMenuItemVisibilityEvent(View.GONE));
	}

	@Override
	public void onDestroy() {
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		EventBus.getDefault().post(new ToggleMenuItemVisibilityEvent(View.VISIBLE));

		// Ensure demo magazine is displayed once fragment is destroyed if our MIBIssue no longer exists
		final IssueFragment itemFragment = (IssueFragment)getFragmentManager().findFragmentByTag(BaseReaderActivity.nowReadingTag);

		// isRemoving skips an issue fragment that is itself being torn down, and issue is null
		// when that fragment never produced one.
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
				// Passing this as the target clears the field on this instance only; any failure
				// is logged and detach carries on.
				childFragmentManagerField.set(this, null);
			} catch (final Exception e) {
				DebugLog.error(logTag, "Error setting mChildFragmentManager field", e);
			}
		}
	}

	static {
		Field f = null;

		try {
			// Looked up on the support Fragment class itself, because getDeclaredField does not
			// search superclasses.
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (final NoSuchFieldException e) {
			DebugLog.error(logTag, "Error getting mChildFragmentManager field", e);
		}

		// Assigned once at the end so the final field holds either the accessible Field or null.
		childFragmentManagerField = f;
	}
}
