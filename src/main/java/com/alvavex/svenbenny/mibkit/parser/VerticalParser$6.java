package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

/**
 * Nested block inside a slide show; the outer current block is saved at start and restored at end.
 */
final class VerticalParser$6 implements ElementListener {
    public Block previous;
    final Vertical vertical;

    VerticalParser$6(Vertical paramVertical) {
        this.vertical = paramVertical;
    }

    public final void end() {
        // The nested block joins the slide show instead of the enclosing block or tower.
        VerticalParser.currentSlideShow.addBlock(VerticalParser.currentBlock);
        // Restoring keeps later items attached to the outer block; this works for one nesting
        // level only.
        VerticalParser.currentBlock = this.previous;
    }

    public final void start(Attributes paramAttributes) {
        this.previous = VerticalParser.currentBlock;
        VerticalParser.currentBlock = VerticalParser.access$2900(this.vertical, paramAttributes);
    }
}
