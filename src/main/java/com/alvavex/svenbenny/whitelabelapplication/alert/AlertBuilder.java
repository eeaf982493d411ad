/*
 * Callers set the four string resource ids and any Parcelable extras, then call show, which packs
 * them all into an Intent for the given activity class; AlertActivity reads them back under the
 * same keys.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Collects the texts and extras of a yes/no question and shows it in one of the alert activities.
 */
public class AlertBuilder {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_POSITIVE = "positive_button";
    static final String EXTRA_NEGATIVE = "negative_button";

    public int title;
    public int message;
    public int positiveButton;
    public int negativeButton;
    private final Bundle extras = new Bundle();

    public AlertBuilder putExtra(String name, Parcelable value) {
        extras.putParcelable(name, value);
        return this;
    }

    public void show(Context context, Class<? extends Activity> activity) {
        Intent intent = new Intent(context, activity);
        // The extras go in before the four ids, so an extra named like one of the EXTRA_ keys is
        // overwritten by the id.
        intent.putExtras(extras);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_POSITIVE, positiveButton);
        intent.putExtra(EXTRA_NEGATIVE, negativeButton);
        context.startActivity(intent);
    }
}
