package com.alvavex.svenbenny.mibkit.vertical;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.BlockItemVisitor;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;

final class HtmlPauseVisitor implements BlockItemVisitor {
  final VerticalFragment owner;



  HtmlPauseVisitor(VerticalFragment owner) {
    this.owner = owner;
  }

  /**
   * Only HTML blocks with an existing WebView are paused; everything else is skipped.
   */
  @Override
  public final void visit(AbstractBlockItem path) {
    if(HtmlBlock.class.isInstance(path)) {
      HtmlBlock htmlBlock = (HtmlBlock)path;
      if(htmlBlock.webView != null) {
        htmlBlock.webView.onPause();
      }
    }
  }
}
