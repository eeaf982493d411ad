/*
 * When its player finishes, removes this media handle from the owning fragment's mediaManagers, so
 * finished playback is no longer tracked with the active handles.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.media.MediaPlayer;

import com.alvavex.svenbenny.mibkit.utils.MediaHandle;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
  final VerticalFragment owner;
  final MediaHandle listener;



  MediaCompletionListener(VerticalFragment owner, MediaHandle listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    owner.mediaManagers.remove(this.listener);
  }
}
