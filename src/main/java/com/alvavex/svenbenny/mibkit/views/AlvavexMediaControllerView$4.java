package com.alvavex.svenbenny.mibkit.views;

import android.view.View;

final class AlvavexMediaControllerView$4 implements View.OnClickListener {
  final AlvavexMediaControllerView outer;

  AlvavexMediaControllerView$4(AlvavexMediaControllerView this$0) {
    this.outer = this$0;
  }

  /**
   * Jumps ahead 15 s with no clamp to the duration. Requires a media player.
   */
  public final void onClick(View v) {
    int position = this.outer.mediaPlayer.getCurrentPosition() + 15000;
    this.outer.mediaPlayer.seekTo(position);
    this.outer.updateProgress();
  }
}
