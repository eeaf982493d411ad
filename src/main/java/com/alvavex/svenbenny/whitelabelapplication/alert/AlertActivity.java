package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProductManager;

/**
 * Asks the question an AlertBuilder set up and, on yes, acts on the product of EXTRA_PRODUCT; the
 * activity ends with the dialog.
 */
abstract class AlertActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    public static final String EXTRA_PRODUCT = "product";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // All four texts are string resource ids that AlertBuilder must set, because 0 is only the
        // default when an id is absent.
        new AlertDialog.Builder(this)
                .setTitle(intent.getIntExtra(AlertBuilder.EXTRA_TITLE, 0))
                .setMessage(intent.getIntExtra(AlertBuilder.EXTRA_MESSAGE, 0))
                .setPositiveButton(intent.getIntExtra(AlertBuilder.EXTRA_POSITIVE, 0), this)
                .setNegativeButton(intent.getIntExtra(AlertBuilder.EXTRA_NEGATIVE, 0), null)
                .setOnDismissListener(this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProductInfo extra = getIntent().getParcelableExtra(EXTRA_PRODUCT);
        // The extra is an unparcelled copy without listeners; the store's own product is acted on.
        ProductInfo product = extra != null ? ProductManager.getInstance().products.findById(extra.id, extra.type) : null;
        // A product that has since left the store is ignored.
        if (product != null) {
            onConfirm(product);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Either button dismisses the dialog, so the activity ends whatever the answer.
        finish();
    }

    abstract void onConfirm(ProductInfo product);
}
