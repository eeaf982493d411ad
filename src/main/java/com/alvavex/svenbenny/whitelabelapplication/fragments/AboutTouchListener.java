package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * The About screen is added over the screens shown before it; it takes every touch so that none
 * reaches them.
 */
final class AboutTouchListener implements View.OnTouchListener {
    final AboutFragment fragment;

    AboutTouchListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Consuming every touch keeps touches from reaching the screens underneath.
        return true;
    }
}
