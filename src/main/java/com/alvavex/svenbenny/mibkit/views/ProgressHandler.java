package com.alvavex.svenbenny.mibkit.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Refreshes a media controller's progress: message 1 updates it and comes again at the next whole
 * second while the media plays and the user does not drag the seek bar.
 */
final class ProgressHandler extends Handler {
  private final AlvavexMediaControllerView view;

  ProgressHandler(AlvavexMediaControllerView view) {
    // Bound to the main looper so progress updates touch the views on the UI thread.
    super(Looper.getMainLooper());
    this.view = view;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 1) {
      int position = view.updateProgress();
      if (!view.userSeeking && view.mediaPlayer != null && view.mediaPlayer.isPlaying()) {
        // The wait runs to the next whole second of playback: at 3400 ms it waits 600 ms. Pausing,
        // seeking or losing the player ends the loop until message 1 is sent again.
        sendMessageDelayed(obtainMessage(1), 1000 - (position % 1000));
      }
    }
  }
}
