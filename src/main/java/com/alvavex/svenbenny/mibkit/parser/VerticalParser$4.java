package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

/**
 * HTML text listener; the item created at start is added to the current block at end.
 */
final class VerticalParser$4 implements ElementListener {
    public final void end() {
        VerticalParser.currentBlock.items.add(VerticalParser.currentHtmlText);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentHtmlText = VerticalParser.access$2500(paramAttributes);
    }
}
