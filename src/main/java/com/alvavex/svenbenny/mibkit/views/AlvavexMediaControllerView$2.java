package com.alvavex.svenbenny.mibkit.views;

import android.widget.SeekBar;

/**
 * Keeps the elapsed time in step with the thumb and seeks while the user drags it.
 */
final class AlvavexMediaControllerView$2 implements SeekBar.OnSeekBarChangeListener {
  final AlvavexMediaControllerView outer;

  AlvavexMediaControllerView$2(AlvavexMediaControllerView this$0) {
    this.outer = this$0;
  }

  public final void onStartTrackingTouch(SeekBar bar) {
    this.outer.userSeeking = true;
    // Remove the update progress callback
    this.outer.updateHandler.removeMessages(1);
  }

  public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
  	long newposition = 0;
  	if (this.outer.mediaPlayer != null) {
  		// Maps progress back to ms using long arithmetic. For example, progress 250 of a 120000 ms
  		// duration gives 30000.
  		newposition = (long) this.outer.mediaPlayer.getDuration() * progress / 1000L;
  		if (fromuser) {
  			// Only user changes seek. Programmatic setProgress calls from updateProgress would
  			// otherwise seek the player on every tick.
  			this.outer.mediaPlayer.seekTo((int) newposition);
  		}
  	}

  	if (this.outer.elapsedTime != null) {
  		this.outer.elapsedTime.setText(this.outer.formatTime((int)newposition));
  	}
  }

  /**
   * The flag must be cleared before updateProgress, which skips its work while userSeeking is
   * true.
   */
  public final void onStopTrackingTouch(SeekBar bar) {
    this.outer.userSeeking = false;
    // Refresh the progress info
    this.outer.updateProgress();
    // Refresh button states
    this.outer.updatePlayPauseButton();
    // Re-add the update progress callback
    this.outer.updateHandler.sendEmptyMessage(1);
  }
}
