/*
 * Binds ProductInfo items to rows of a subscriptions list. Each row shows a title, a description
 * and a purchase button labelled with the price. Tapping the button posts a PurchaseProductEvent
 * for that row's item on the default EventBus, and the purchase is left to whichever subscriber
 * handles the event. Adding items replaces any existing row with the same id instead of
 * duplicating it.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

import de.greenrobot.event.EventBus;
import football.tribune.R;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class SubscriptionsAdapter extends ArrayAdapter<ProductInfo> {
	final SubscriptionsDialogFragment fragment;

	public SubscriptionsAdapter(SubscriptionsDialogFragment fragment, Context context, int res, List products) {
		// The superclass gets layout id 0 and res is not passed on, because getView inflates
		// subscriptions_list_item itself.
		super(context, 0, products);
		this.fragment = fragment;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		final ProductInfo item = getItem(position);

		// A recycled row is reused as it is, and only a missing one is inflated; the parent is
		// passed for layout parameters but the row is not attached to it.
		if (view == null) {
			LayoutInflater inf = LayoutInflater.from(getContext());
			view = inf.inflate(R.layout.subscriptions_list_item, parent, false);
		}

		if (view == null) {
			DebugLog.logError(SubscriptionsDialogFragment.TAG, "Unable to inflate subscriptions_list_item");
			view = null;
		}
		else {
			String title = item.title;
			TextView titleView = (TextView) view.findViewById(R.id.product_title);

			// Empty or null text hides the view with GONE so the row collapses, and a recycled row
			// needs the VISIBLE reset in the other branch.
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			}
			else {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}

			String description = item.description;
			TextView descriptionView = (TextView) view.findViewById(R.id.product_description);

			if (TextUtils.isEmpty(description)) {
				descriptionView.setVisibility(View.GONE);
			}
			else {
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			}

			Button button = (Button) view.findViewById(R.id.purchase_button);
			// A new listener is set on each bind because rows are recycled; it captures the item
			// for this position, not whatever the row showed before.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					EventBus.getDefault().post(new PurchaseProductEvent(item));
				}
			});
			button.setText(item.price);
		}

		return view;
	}

	@Override
	public final void addAll(Collection<? extends ProductInfo> collection) {
		// Only the rows present before the call are searched; rows removed during the loop shift
		// later ones down, so each removal shortens the search by one.
		int max = getCount();
		Iterator iter = collection.iterator();

		while (iter.hasNext()) {
			ProductInfo item = (ProductInfo) iter.next();

			// Example: with rows A(1), B(2), C(3) and a collection of B'(2), D(4), B is removed
			// and max drops to 2, and D matches nothing; super.addAll then appends, giving A, C,
			// B', D, so replaced items move to the end.
			for (int i = 0; i < max; ++i) {
				ProductInfo current = getItem(i);

				if (current.id == item.id) {
					remove(current);
					--max;
					break;
				}
			}
		}

		super.addAll(collection);
	}
}
