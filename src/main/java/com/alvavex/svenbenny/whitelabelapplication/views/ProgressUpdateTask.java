package com.alvavex.svenbenny.whitelabelapplication.views;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvavex.svenbenny.applib.animation.ProgressAnimator;

/**
 * Runs on the UI thread and maps one download-progress report onto the item's image, percentage
 * text and progress bar.
 */
final class ProgressUpdateTask implements Runnable {
    final ProductItemView2 view;
    final long total;
    final long downloaded;

    ProgressUpdateTask(ProductItemView2 view, long total, long downloaded) {
        this.view = view;
        this.total = total;
        this.downloaded = downloaded;
    }

    @Override
    public final void run() {
        view.downloadProgress.setIndeterminate(false);
        // A total of zero or less means the size is unknown, so the cover pulses instead of
        // showing a number.
        if (total <= 0) {
            // unknown progress -> use downloading animation
            if (view.image != null && view.image.getAnimation() == null) {
                AlphaAnimation downloadingAnimation = new AlphaAnimation(1f, 0.33f);
                downloadingAnimation.setDuration(1000);
                downloadingAnimation.setRepeatCount(Animation.INFINITE);
                downloadingAnimation.setRepeatMode(Animation.REVERSE);
                view.image.startAnimation(downloadingAnimation);
            }
        } else {
            // known progress
            if (view.image != null) {
                Animation animation = view.image.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
                view.image.setAnimation(null);
            }
            // The float cast avoids integer division; for example 250 of 1000 gives 25, and 999 of
            // 1000 truncates to 99.
            int progress = (int) ((((float) downloaded) / total) * 100);
            view.downloadTextView.setText(progress + " %");
            // Max is the total and the progress set below is the bytes downloaded, so the bar fills
            // as data arrives.
            view.downloadProgress.setMax((int) total);

            if (downloaded <= 0) {
                // little hack, if progress is <= 0 set it to 0 first -> no animation on 0
                view.downloadProgress.setProgress(0);
            }
            // will animate the new progress
            if (!view.animateDownloadProgress) {
                // The first update after the flag is cleared jumps straight to the value; later
                // ones animate over 500 ms.
                view.downloadProgress.setProgress((int) downloaded);
                // skip progress animation on first update
                view.animateDownloadProgress = true;
            } else {
                ProgressAnimator.animateProgress(view.downloadProgress, (int) downloaded, 500).start();
            }
        }
    }
}
