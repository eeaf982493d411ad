/*
 * Shows the downloaded issues as a multiple-choice list inside a contextual action mode that
 * starts as soon as the view exists. Choosing delete gathers the checked rows and hands them to
 * ArchiveDialog for confirmation. Ending the action mode in any way pops the fragment back stack,
 * so leaving selection also leaves this screen. Before Lollipop the fragment also clears its child
 * fragment manager field by reflection when it detaches.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ArchiveAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import football.tribune.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ArchiveListFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	public static final String TAG = ArchiveListFragment.class.getSimpleName();
	AbsListView listView;
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		/**
		 * Invoked to refresh the action menu whenever the action mode is invalidated.
		 */
		@Override
		public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		/**
		 * Invoked when an action mode is about to be exited and destroyed.
		 */
		@Override
		public final void onDestroyActionMode(ActionMode mode) {
			// getFragmentManager returns null once the fragment is detached, and in that case no
			// pop happens.
			FragmentManager fm = getFragmentManager();
			if(fm != null) {
				fm.popBackStack();
			}

		}

		/**
		 * Invoked when an action item is clicked.
		 */
		@Override
		public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.delete:
					// Every position below getCount is tested and each checked one maps to its
					// ProductInfo; example: with 5 rows and positions 1 and 3 checked, items holds
					// those two products in list order.
					int max = listView.getCount();
					SparseBooleanArray checked = listView.getCheckedItemPositions();
					final ArrayList<ProductInfo> items = new ArrayList<>();
					for (int i = 0; i < max; i++) {
						if(checked.get(i)) {
							ProductInfo p = (ProductInfo) listView.getItemAtPosition(i);
							items.add(p);
						}
					}
					// With nothing checked, no dialog appears and the action mode stays open;
					// otherwise finishing the mode also pops the back stack through
					// onDestroyActionMode.
					if (!items.isEmpty()) {
						ArchiveDialog.newInstance(R.string.archive_dialog_title, R.string.archive_dialog_message, items).show(getFragmentManager(), null);
						mode.finish();
					}
					break;
				default:
					// Other items are reported as handled without doing anything.
					return true;
			}
			return true;
		}

		/**
		 * Called when action mode is first created. The menu supplied will be
		 * used to generate action buttons for the action mode.
		 */
		@Override
		public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.delete_contextual_menu, menu);
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.archive_list_view, null);

		listView = (AbsListView) view.findViewById(R.id.archive_list);

		ProductManager pm = ProductManager.getInstance();
		// The adapter gets its own copy of the downloaded products, separate from the collection
		// ProductManager returned.
		List allProducts = new ArrayList(pm.getDownloadedProducts());

		ArchiveAdapter adapter = new ArchiveAdapter(getActivity(), 0, allProducts);
		// Multiple-choice mode keeps the checked positions that the delete action reads.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Image loading pauses during flings but carries on during ordinary scrolls.
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
		listView.setOnScrollListener(pauseOnScrollListener);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Because the action mode starts here, the list stays in selection mode for the whole life
		// of this view.
		listView.startActionMode(actionModeCallback);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		listView.getCheckedItemPositions();
	}
	
	// Workaround before Lollipop: the child fragment manager is cleared by reflection on detach
	private static Field childFragmentManagerField;

	static {
		// On Lollipop and later the field stays null, so onDetach does no extra work.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Field field = null;

			try {
				field = Fragment.class.getDeclaredField("mChildFragmentManager");
				field.setAccessible(true);
			}
			catch (NoSuchFieldException e) {
				// If the field is not found, null is stored and onDetach skips the reset.
				DebugLog.logException(TAG, "Error getting mChildFragmentManager field", e);
			}

			childFragmentManagerField = field;
		}
		else {
			childFragmentManagerField = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if(childFragmentManagerField != null) {
			try {
				// This runs after super.onDetach, and any failure while writing the field is only
				// logged.
				childFragmentManagerField.set(this, null);
			}
			catch (Exception e) {
				DebugLog.logException(TAG, "Error setting mChildFragmentManager field", e);
			}
		}
	}
}
