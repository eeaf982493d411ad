/*
 * Handles a tap on a product's cancel action by refreshing the product's view and opening
 * CancelAlertActivity as a yes/no dialog, with the product passed as an extra.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.alert.AlertBuilder;
import com.alvavex.svenbenny.whitelabelapplication.alert.CancelAlertActivity;

import football.tribune.R;

public final class CancelClickListener extends ProductActionListener {
    public CancelClickListener(ProductInfo info, View view) {
        super(info, view);
    }

    @Override
    public final void onClick(View view) {
        // A listener built without a product ignores the tap completely: it does no view refresh
        // and shows no dialog.
        if (this.product != null) {
            ProductActions.updateView(this.product, this.view);
            AlertBuilder alert = new AlertBuilder();
            // Title, text and buttons are given as string resource ids, not as text.
            alert.title = R.string.cancel_dialog_title;
            alert.message = R.string.cancel_dialog_text;
            alert.positiveButton = R.string.dialog_button_YES;
            alert.negativeButton = R.string.dialog_button_NO;
            alert.putExtra(CancelAlertActivity.EXTRA_PRODUCT, this.product).show(view.getContext(), CancelAlertActivity.class);
        }
    }
}
