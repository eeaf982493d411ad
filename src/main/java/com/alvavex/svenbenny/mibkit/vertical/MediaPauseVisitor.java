/*
 * Visits block items and issues a pause action for each MediaBlock whose type is 3 and that is not
 * already paused. The action is passed the fragment's activity, view, media manager, vertical id
 * and issue guid. Other items are skipped.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.BlockItemVisitor;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.utils.MediaActions;

final class MediaPauseVisitor implements BlockItemVisitor {
  final VerticalFragment owner;



  MediaPauseVisitor(VerticalFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void visit(AbstractBlockItem path) {
    if(MediaBlock.class.isInstance(path)) {
      MediaBlock mediaBlock = ((MediaBlock)path);
      if(mediaBlock.type == 3 && !mediaBlock.paused) {
        MediaActions.perform(owner.getActivity(), owner.getView(), owner.mediaManager, mediaBlock, "pause", owner.vertical.id, owner.issueGuid);
      }
    }
  }
}
