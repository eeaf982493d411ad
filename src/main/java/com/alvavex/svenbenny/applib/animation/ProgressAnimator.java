/*
 * Builds an ObjectAnimator that moves a ProgressBar's progress property from its current value to
 * a target over a duration; the caller must start it.
 */
package com.alvavex.svenbenny.applib.animation;

import android.animation.ObjectAnimator;
import android.widget.ProgressBar;

/**
 * Animates a progress bar to a new value.
 */
public class ProgressAnimator {
    public static ObjectAnimator create(ProgressBar progressBar, int progress, long duration) {
        return ObjectAnimator.ofInt(progressBar, "progress", progress).setDuration(duration);
    }

    public static ObjectAnimator animateProgress(ProgressBar progressBar, int progress, int duration) {
        return create(progressBar, progress, duration);
    }
}
