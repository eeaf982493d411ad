/*
 * Visits block items and resumes the WebView of each HtmlBlock whose view exists, so embedded HTML
 * continues when the fragment resumes. Other item types are ignored.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.BlockItemVisitor;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;

final class HtmlResumeVisitor implements BlockItemVisitor {

  final VerticalFragment owner;



  HtmlResumeVisitor(VerticalFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void visit(AbstractBlockItem path) {
    if(HtmlBlock.class.isInstance(path)) {
      HtmlBlock htmlBlock = (HtmlBlock)path;
      if(htmlBlock.webView != null) {
        htmlBlock.webView.onResume();
      }
    }
  }
}
