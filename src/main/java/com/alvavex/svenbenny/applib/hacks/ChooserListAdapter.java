/*
 * Supplies the chooser popup's rows from the model: up to maxCount activity rows, optionally
 * skipping the default activity, plus an optional "see all" footer as the last row. A row position
 * maps to a model index by adding one when the default is hidden and exists. getView inflates the
 * same item layout for both kinds of row and marks the footer by giving it id 1. ChooserView sets
 * model and showDefault directly, while the setters change the flags and call notifyDataSetChanged
 * only when a value actually differs. measureMaxItemWidth measures all rows with the cap lifted.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import football.tribune.R;

/**
 * Adapter for backing the list of activities shown in the popup
 * window.
 */
final class ChooserListAdapter extends BaseAdapter {
	/**
	 * Cap on activity rows; the footer row is counted on top of it.
	 */
	private int maxCount = 4;
	final ChooserView owner;
	ShareHookRegistry model;

	boolean showDefault;
	private boolean highlightDefault;

	private boolean showFooter;

	ChooserListAdapter(ChooserView owner) {
		this.owner = owner;
	}

	@Override
	public int getItemViewType(int position) {
		// When shown, the footer is always the last row; every other row is an activity.
		return (showFooter && position == getCount() - 1) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		// Example: 6 activities with a default that is hidden gives 5, capped at 4 by maxCount,
		// plus the footer gives 5 rows.
		int count = model.getActivityCount();
		if (!showDefault && model.getDefaultActivity() != null) count -= 1;
		count = Math.min(count, maxCount);
		if (showFooter) count += 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		switch (getItemViewType(position)) {
			case 0:
				int realPosition = position;
				if (!showDefault && model.getDefaultActivity() != null) {
					realPosition++;
				}
				return model.getActivity(realPosition);
			case 1:
				return null;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case 0:
				// A recycled view is reused only if it still has the list_item id; a footer view,
				// renumbered to id 1, is not reused here and a fresh one is inflated.
				if (convertView == null || convertView.getId() != R.id.list_item) {
					convertView = LayoutInflater.from(owner.getContext())
							.inflate(R.layout.activity_chooser_view_list_item,
									parent, false);
				}
				PackageManager packageManager = owner.context
						.getPackageManager();
				ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
				ResolveInfo activity = (ResolveInfo) getItem(position);
				iconView.setImageDrawable(activity.loadIcon(packageManager));
				TextView titleView = (TextView) convertView.findViewById(R.id.title);
				titleView.setText(activity.loadLabel(packageManager));

				// Only row 0 can be highlighted, and only when it is the shown default and
				// highlighting is on; activated is also cleared because row views are recycled.
				if (showDefault && position == 0 && highlightDefault) {
					convertView.setActivated(true);
				} else {
					convertView.setActivated(false);
				}
				break;

			case 1:
				// The footer title is set only on first inflation, because a recycled footer with
				// id 1 already shows it.
				if (convertView == null || convertView.getId() != 1) {
					convertView = LayoutInflater.from(owner.getContext())
							.inflate(R.layout.activity_chooser_view_list_item,
									parent, false);
					convertView.setId(1);
					TextView enterTextView = (TextView) convertView
							.findViewById(R.id.title);
					enterTextView
							.setText(owner.context
									.getString(R.string.activity_chooser_view_see_all));
				}
				break;

			default:
				throw new IllegalArgumentException();
		}
		return convertView;
	}

	public int measureMaxItemWidth() {
		// Cache state
		int oldMaxCount = maxCount;
		// Lifts the cap so getCount covers all activities while measuring; the old value is put
		// back afterwards without notifying, since the state ends unchanged.
		maxCount = Integer.MAX_VALUE;

		// Measure
		int result = 0;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int count = getCount();
		View itemView = null;
		for (int i = 0; i < count; i++) {
			// One view is reused across iterations, and the UNSPECIFIED specs let each row take
			// its natural width, so the widest row wins.
			itemView = getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			result = Math.max(result, itemView.getMeasuredWidth());
		}

		// Restore state
		maxCount = oldMaxCount;

		return result;
	}

	public void setMaxCount(int maxCount) {
		if (this.maxCount != maxCount) {
			this.maxCount = maxCount;
			notifyDataSetChanged();
		}
	}

	public void setShowFooter(boolean showFooter) {
		if (this.showFooter != showFooter) {
			this.showFooter = showFooter;
			notifyDataSetChanged();
		}
	}

	public void setShowDefaultAndHighlight(boolean showDefault,
			boolean highlightDefault) {
		if (this.showDefault != showDefault
				|| this.highlightDefault != highlightDefault) {
			this.showDefault = showDefault;
			this.highlightDefault = highlightDefault;
			notifyDataSetChanged();
		}
	}
}
