/*
 * Issue list tab using display mode 1. It attaches the base adapter to the list and stays
 * registered with the event bus from onCreate to onDestroy, so the base SearchEvent handler
 * receives events.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
public class IssueListFragment extends BaseIssueListFragment {

    /**
     * Sets the query after the default constructor runs. An instance the framework recreates
     * through the no-argument constructor has no query.
     */
    public IssueListFragment(String query) {
        this();
        this.query = query;
    }

    public IssueListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public final int getDisplayMode() {
        return 1;
    }

    @Override
    public void onDestroyView() {
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus before the base removes its store observer.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
