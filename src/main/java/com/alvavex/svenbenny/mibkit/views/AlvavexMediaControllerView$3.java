package com.alvavex.svenbenny.mibkit.views;

import android.view.View;

final class AlvavexMediaControllerView$3 implements View.OnClickListener {
  final AlvavexMediaControllerView outer;

  AlvavexMediaControllerView$3(AlvavexMediaControllerView this$0) {
    this.outer = this$0;
  }

  /**
   * Jumps back 5 s. The result can be negative near the start and is passed to seekTo as is.
   * Requires a media player.
   */
  public final void onClick(View v) {
    int position = this.outer.mediaPlayer.getCurrentPosition() - 5000;
    this.outer.mediaPlayer.seekTo(position);
    this.outer.updateProgress();
  }
}
