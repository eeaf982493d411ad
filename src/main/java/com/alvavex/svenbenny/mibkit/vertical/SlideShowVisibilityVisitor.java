/*
 * Walks block items looking for the slideshow block carried by an event, comparing by reference.
 * On a match it sets the first element of the shared found array, which the caller reads once the
 * traversal is done.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import com.alvavex.svenbenny.mibkit.events.SlideShowVisibilityEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.BlockItemVisitor;

final class SlideShowVisibilityVisitor implements BlockItemVisitor {
  final VerticalFragment owner;
  final SlideShowVisibilityEvent event;
  final boolean[] found;



  SlideShowVisibilityVisitor(VerticalFragment owner, SlideShowVisibilityEvent event,
                             boolean[] found) {
    this.owner = owner;
    this.event = event;
    this.found = found;
  }

  @Override
  public final void visit(AbstractBlockItem path) {
    if (path == event.getSlideShowBlock()) {
      found[0] = true;
    }
  }
}
