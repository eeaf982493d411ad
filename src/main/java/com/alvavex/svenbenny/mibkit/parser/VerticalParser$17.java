package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

/**
 * HTML element listener; the item built at start is appended to the current block at end.
 */
final class VerticalParser$17 implements ElementListener {
    final Vertical vertical;

    VerticalParser$17(Vertical paramVertical) {
        this.vertical = paramVertical;
    }

    public final void end() {
        VerticalParser.currentBlock.items.add(VerticalParser.currentHtml);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentHtml = VerticalParser.access$2700(this.vertical, paramAttributes);
    }
}
