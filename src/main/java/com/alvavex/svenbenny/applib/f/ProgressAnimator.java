package com.alvavex.svenbenny.applib.f;

/**
 * The same animator under the name the download views import.
 */
public final class ProgressAnimator extends com.alvavex.svenbenny.applib.animation.ProgressAnimator {
}
