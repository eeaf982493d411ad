/*
 * Shows a dialog without a title that lists the products ProductManager reports as purchased, one
 * row per product through SubscriptionsAdapter, and detaches the adapter from the list when the
 * dialog's view is destroyed.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

import football.tribune.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsDialogFragment extends DialogFragment {
	static final String TAG = SubscriptionsDialogFragment.class.getSimpleName();
	private ListView listView;
	private SubscriptionsAdapter adapter;

	public static SubscriptionsDialogFragment newInstance() {
		SubscriptionsDialogFragment f = new SubscriptionsDialogFragment();
		// Theme 0 lets DialogFragment choose its default theme for the no-title style.
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscriptions_list_view, container, false);

		if (view == null) {
			view = null;
		}
		else {
			listView = (ListView) view.findViewById(R.id.subscriptions_list);
			ProductManager pm = ProductManager.getInstance();
			// The purchased products are copied into a new list, so rows the adapter adds or
			// removes change only this copy, not the collection ProductManager returned.
			List allProducts = new ArrayList(pm.getPurchasedProducts());
			adapter = new SubscriptionsAdapter(this, this.getActivity(), 0, allProducts);
			listView.setAdapter(adapter);
		}

		return view;
	}
	
	@Override
	public void onDestroyView() {
		// The adapter is cleared before the superclass tears the view down, so the list no longer
		// refers to it.
		listView.setAdapter(null);
		
		super.onDestroyView();
	}
}
