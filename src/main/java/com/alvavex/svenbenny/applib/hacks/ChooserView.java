/*
 * Builds the share action view: a default-target button and a share button, both wired to one
 * ChooserClickListener, plus a modal ListPopupWindow anchored to this view. The popup's adapter
 * reads its targets from the given ShareHookRegistry, whose heaviest entry supplies the default
 * button's icon. setMaxActivityCount sizes the list and shows the popup. dismissPopup hides it and
 * refreshes the default button, since a choice can change which target ranks first.
 */
package com.alvavex.svenbenny.applib.hacks;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

/**
 * The share action view, after the framework's ActivityChooserView: a button for the default
 * target (long press edits the default) and a button that lists the other targets in a popup.
 */
final class ChooserView extends LinearLayout {
    final Context context;
    final ChooserListAdapter adapter;
    final ImageButton defaultActivityButton;
    final ImageButton doneButton;
    final int defaultMaxCount = 4;
    /**
     * editMode is read when the popup opens, to decide whether the default target is listed and
     * highlighted.
     */
    boolean editMode;
    PopupWindow.OnDismissListener dismissListener;
    private final ListPopupWindow popup;

    ChooserView(Context context, ShareHookRegistry model) {
        super(context);
        this.context = context;
        ChooserClickListener callbacks = new ChooserClickListener(this);
        adapter = new ChooserListAdapter(this);
        adapter.model = model;
        defaultActivityButton = new ImageButton(context);
        defaultActivityButton.setOnClickListener(callbacks);
        defaultActivityButton.setOnLongClickListener(callbacks);
        doneButton = new ImageButton(context);
        doneButton.setImageResource(android.R.drawable.ic_menu_share);
        doneButton.setOnClickListener(callbacks);
        addView(defaultActivityButton);
        addView(doneButton);
        popup = new ListPopupWindow(context);
        popup.setAdapter(adapter);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(callbacks);
        popup.setOnDismissListener(callbacks);
        // Sets the default button's icon and visibility from the registry as it stands when the
        // view is built.
        updateDefaultButton();
    }

    void updateDefaultButton() {
        ResolveInfo defaultActivity = adapter.model.getDefaultActivity();
        // With no targets, e.g. before any share intent is set, the default button is hidden.
        defaultActivityButton.setVisibility(defaultActivity != null ? VISIBLE : GONE);
        if (defaultActivity != null) {
            defaultActivityButton.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
        }
    }

    /**
     * Shows the popup with at most maxActivityCount targets, and a "see all" footer when more exist.
     */
    void setMaxActivityCount(int maxActivityCount) {
        boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
        // Example: with 6 targets, a max of 4 and the default shown, 6 > 5, so a footer is added
        // and at most 3 items are listed; Integer.MAX_VALUE lists everything with no footer.
        if (maxActivityCount != Integer.MAX_VALUE && adapter.model.getActivityCount() > maxActivityCount + (defaultShown ? 1 : 0)) {
            adapter.setShowFooter(true);
            adapter.setMaxCount(maxActivityCount - 1);
        } else {
            adapter.setShowFooter(false);
            adapter.setMaxCount(maxActivityCount);
        }
        adapter.setShowDefaultAndHighlight(editMode || !defaultShown, editMode && defaultShown);
        popup.setContentWidth(adapter.measureMaxItemWidth());
        popup.show();
    }

    void dismissPopup() {
        popup.dismiss();
        updateDefaultButton();
    }
}
