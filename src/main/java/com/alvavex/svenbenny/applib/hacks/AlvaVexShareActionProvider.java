package com.alvavex.svenbenny.applib.hacks;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

/**
 * Share action for a menu item (android:actionProviderClass), after the framework's
 * ShareActionProvider, showing a ChooserView over the targets of the share intent.
 */
public class AlvaVexShareActionProvider extends ActionProvider {
    ShareIntentListener intentListener;
    private final Context context;
    private final ShareHookRegistry registry;

    public AlvaVexShareActionProvider(Context context) {
        super(context);
        this.context = context;
        registry = new ShareHookRegistry(context);
        // The registry reports each chosen intent to a ShareProviderListener built on this
        // provider.
        registry.intentListener = new ShareProviderListener(this);
    }

    @Override
    public View onCreateActionView() {
        // Each call makes a new view, but every view shares this one registry, its intent and its
        // history.
        return new ChooserView(context, registry);
    }

    public void setShareIntent(Intent shareIntent) {
        // Only flags the targets for reload; the package query runs at the next registry access.
        registry.setIntent(shareIntent);
    }
}
