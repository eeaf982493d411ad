package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

/**
 * Block inside a slide; the block built at start is appended to the current slide at end.
 */
final class VerticalParser$9 implements ElementListener {
    final Vertical vertical;

    VerticalParser$9(Vertical paramVertical) {
        this.vertical = paramVertical;
    }

    public final void end() {
        VerticalParser.currentSlide.blocks.add(VerticalParser.currentBlock);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentBlock = VerticalParser.access$2900(this.vertical, paramAttributes);
    }
}
