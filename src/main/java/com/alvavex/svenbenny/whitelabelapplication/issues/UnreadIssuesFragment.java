/*
 * Unread tab using display mode 0. It inflates its own list without calling the base onCreateView,
 * so it has no empty view, search-dependent text or pause-on-scroll listener. Between onCreate and
 * onDestroy it also watches the "UnreadIssues" shared preferences and calls onUnreadChanged on
 * every key change.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import football.tribune.R;

/**
 * The constructor registers with the event bus. Every instance does this at construction,
 * including ones the framework recreates; onDestroy unregisters it.
 */
@SuppressLint("ValidFragment")
public class UnreadIssuesFragment extends BaseIssueListFragment {

    /**
     * Assigned in onCreate; onDestroy relies on it to unregister the listener.
     */
    private SharedPreferences prefs;
    /**
     * Held in a field because SharedPreferences keeps only weak references to listeners; a
     * listener that nothing else referenced could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            onUnreadChanged();
        }
    };

    public UnreadIssuesFragment() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(mPrefListener);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.issue_list_view, container, false);
        listView = (ListView) rootView.findViewById(R.id.store_library_issues);
        listView.setAdapter(adapter);

        return rootView;
	}

    @Override
    public final int getDisplayMode() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters after the base has removed its store observer.
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(mPrefListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Invoked by the preference listener for each key change; it stops early once the fragment has
     * no activity.
     */
    public final void onUnreadChanged() {
        if (getActivity() == null) {
            return;
        }
    }
}
