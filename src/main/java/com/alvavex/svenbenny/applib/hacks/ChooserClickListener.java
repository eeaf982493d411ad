/*
 * Handles clicks, long clicks and popup dismissal for a ChooserView by acting on that view and its
 * adapter's model. A list click either launches the tapped activity or, in edit mode, records a
 * weighted history entry for it. The footer row lifts the list limit. The default button launches
 * the model's default activity, and a long click on it enters edit mode. The done button leaves
 * edit mode. Dismissal is passed on to the owner's dismissListener when one is set, and any view
 * or row type not handled raises IllegalArgumentException.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.alvavex.svenbenny.applib.events.UpdateShareEvent;

/**
 * Click listener for listening to events on views associated with this view.
 */
final class ChooserClickListener implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	final ChooserView owner;

	ChooserClickListener(ChooserView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (((ChooserListAdapter) parent.getAdapter())
				.getItemViewType(position)) {
			// View type 0 is an activity row; type 1 is the footer the adapter appends when
			// showFooter is set.
			case 0:
				owner.dismissPopup();

				if (owner.editMode) {
					if (position > 0) {
						// do not update on the default one!!!
						ShareHookRegistry model = owner.adapter.model;
						synchronized (model.lock) {
							// ensureLoaded runs before the list is read so that activities is
							// populated; the read and the new record both happen under model.lock.
							model.ensureLoaded();
							ActivityEntry chosen = model.activities.get(position);
							ActivityEntry top = model.activities.get(0);
							// Give the chosen activity enough weight to become the default.
							float weight = top != null ? top.weight - chosen.weight + 5.0F : 1.0F;
							ComponentName componentName = new ComponentName(
									chosen.resolveInfo.activityInfo.packageName,
									chosen.resolveInfo.activityInfo.name);
							model.addHistoryRecord(new HistoryRecord(componentName,
									System.currentTimeMillis(), weight));
						}
					}

				} else {
					int adapterIndex = position;
					// When showDefault is false the position is shifted by one, so row 0 maps to
					// model index 1.
					if (!owner.adapter.showDefault) {
						adapterIndex += 1;
					}
					Intent launchIntent = owner.adapter.model
						.createChooseIntent(adapterIndex);
					if (launchIntent != null) {
						launchIntent
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						owner.context.startActivity(launchIntent);
					}
				}
				break;

			case 1:
				// The footer row lifts the cap so the list shows all activities.
				owner.setMaxActivityCount(Integer.MAX_VALUE);
				break;
			default:
				throw new IllegalArgumentException();
		}

	}

	@Override
	public void onClick(View view) {

		// Tells everyone to refresh their share state.
		de.greenrobot.event.EventBus.getDefault().post(new UpdateShareEvent());

		if (view == owner.defaultActivityButton) {
			owner.dismissPopup();
			ResolveInfo defaultActivity = owner.adapter.model
					.getDefaultActivity();
			// createChooseIntent takes an index, so the default ResolveInfo is first turned back
			// into its model index.
			int index = owner.adapter.model.getActivityIndex(defaultActivity);
			Intent launchIntent = owner.adapter.model.createChooseIntent(index);
			if (launchIntent != null) {
				launchIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				owner.context.startActivity(launchIntent);
			}
		} else if (view == owner.doneButton) {
			owner.editMode = false;
			owner.setMaxActivityCount(owner.defaultMaxCount);
		} else {
			throw new IllegalArgumentException();
		}

	}

	@Override
	public boolean onLongClick(View v) {
		if (v == owner.defaultActivityButton) {
			if (owner.adapter.getCount() > 0) {
				owner.editMode = true;
				owner.setMaxActivityCount(owner.defaultMaxCount);
			}
		} else {
			throw new IllegalArgumentException();
		}
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}

	@Override
	public void onDismiss() {
		if (owner.dismissListener == null)
			return;
		owner.dismissListener.onDismiss();
	}

}
