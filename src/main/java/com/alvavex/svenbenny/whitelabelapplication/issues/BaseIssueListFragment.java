/*
 * Base for the issue list tabs. It builds a ProductGridAdapter over ProductManager's issue store
 * and filters it by the subclass's display mode. It also observes the store, so each change
 * reloads the adapter and reapplies its current filter. Its view shows an empty-state text that
 * follows the parent IssuesFragment's search state, updated through SearchEvent. The base never
 * sets the adapter on listView or registers with the event bus; subclasses do that.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.whitelabelapplication.IssueStore;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridFilter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.Searchable;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import football.tribune.R;

import java.util.Collections;

/**
 * Issue list view fragment
 */
public abstract class BaseIssueListFragment extends Fragment implements Searchable {
	/**
	 * Search text that subclass constructors set and getQuery returns for Searchable.
	 */
	protected String query;
    /**
     * Created in onCreate; its lock, products list and filter are also used by the store observer.
     */
    protected ProductGridAdapter adapter;
    protected Handler handler;
    protected ListView listView;

    /**
     * Registered on the issue store in onCreate and removed in onDestroy, so any store change
     * between those calls rebuilds the adapter contents.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public final void onChanged() {
            // run() executes on the calling thread, not a new one
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Guards against a change arriving before onCreate has assigned the adapter.
                    if (adapter == null) {
                        return;
                    }

                    // Clearing under the adapter's lock keeps other users of that lock from seeing
                    // a half-cleared list.
                    synchronized (adapter.lock) {
                        adapter.products.clear();
                    }
                    // Reloads from the store's current items through a read-only view, then
                    // reapplies the filter type the adapter already had, so the display mode
                    // chosen in onCreate is kept.
                    adapter.addProducts(Collections.unmodifiableSet(ProductManager.getInstance().products.items));

                    adapter.filter.filter(ProductGridFilter.getFilterType(adapter.filter));
                }
            }).run();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());

        IssueStore issues = ProductManager.getInstance().products;
        adapter = new ProductGridAdapter(getActivity(), Collections.unmodifiableSet(issues.items));
        // The filter mode comes from the subclass's getDisplayMode.
        adapter.filter.filter(getDisplayMode());
        // The column count comes from a resource, so it can differ by screen configuration.
        adapter.columns = getResources().getInteger(R.integer.library_grid_items);
        adapter.notifyDataSetChanged();

        // Registered last, once the adapter the observer uses is fully set up.
        issues.registerObserver(dataObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.issue_list_view, container, false);

        View emptyView = rootView.findViewById(R.id.empty_view);
        listView = (ListView) rootView.findViewById(R.id.store_library_issues);
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        listView.setOnScrollListener(listener);
        // The empty view shows whenever the attached adapter has no rows.
        listView.setEmptyView(emptyView);

        TextView emptyViewText = (TextView) emptyView.findViewById(R.id.empty_view_text);
        // Requires the parent fragment to be an IssuesFragment, or the cast throws.
        boolean isSearchOpen = ((IssuesFragment) getParentFragment()).isSearchExpanded();
        if (isSearchOpen) {
            emptyViewText.setText(R.string.issues_search_empty);
        } else {
            emptyViewText.setText(R.string.issues_search_default);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before its view hierarchy is destroyed.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops store changes from reaching this destroyed fragment.
        ProductManager.getInstance().products.unregisterObserver(dataObserver);
    }

	@Override
	public String getQuery() {
		return this.query;
	}

    @SuppressWarnings("unused")
    public void onEventMainThread(SearchEvent event) {
        View rootView = getView();

        if (rootView != null) {
            TextView emptyViewText = (TextView) rootView.findViewById(R.id.empty_view_text);

            if (event.searchIsOpen) {
                emptyViewText.setText(R.string.issues_search_empty);
            } else {
                emptyViewText.setText(R.string.issues_search_default);
            }
        }

    }

    /**
     * Mode value passed to the adapter's filter in onCreate.
     */
    public abstract int getDisplayMode();
}
