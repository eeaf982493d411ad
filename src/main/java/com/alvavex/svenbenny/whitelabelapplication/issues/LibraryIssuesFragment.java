/*
 * Library tab using display mode 3. Like IssueListFragment, it stays registered with the event bus
 * from onCreate to onDestroy and attaches the base adapter to the list.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import football.tribune.R;

@SuppressLint("ValidFragment")
public final class LibraryIssuesFragment extends BaseIssueListFragment {
    /**
     * The query is lost when the framework recreates this fragment through the no-argument
     * constructor.
     */
    public LibraryIssuesFragment(String query) {
        this();
        this.query = query;
    }
    public LibraryIssuesFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Looks up the same list view the base already found and replaces its pause-on-scroll
        // listener with an equivalent one.
        listView = (ListView) rootView.findViewById(R.id.store_library_issues);
        listView.setAdapter(adapter);
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(listener);
        return rootView;
    }

    @Override
    public final int getDisplayMode() {
        return 3;
    }

    /**
     * There is no onDestroyView override here, so the base one detaches the adapter.
     */
    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
