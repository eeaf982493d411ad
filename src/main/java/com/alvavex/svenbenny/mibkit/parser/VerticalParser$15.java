package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

/**
 * Clickable area listener; the area built at start is added to the current block at end.
 */
final class VerticalParser$15 implements ElementListener {
    public final void end() {
        VerticalParser.currentBlock.items.add(VerticalParser.currentClickableArea);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentClickableArea = VerticalParser.access$1900(paramAttributes);
    }
}
