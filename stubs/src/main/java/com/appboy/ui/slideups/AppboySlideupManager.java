/*
 * Stand-in for the Appboy Android SDK's slide-up manager (no registry serves Appboy): only the members
 * the app calls. It remembers the activity that slide-ups would be shown in.
 */
package com.appboy.ui.slideups;

import android.app.Activity;

public class AppboySlideupManager {
    private static final AppboySlideupManager instance = new AppboySlideupManager();

    public Activity activity;

    public static AppboySlideupManager getInstance() {
        return instance;
    }

    public void registerSlideupManager(Activity activity) {
        this.activity = activity;
    }

    public void unregisterSlideupManager(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
