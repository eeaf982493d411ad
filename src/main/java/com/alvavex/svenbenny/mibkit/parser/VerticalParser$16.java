package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Media listener; at end the media joins the current block and its id is mapped to that block.
 */
final class VerticalParser$16 implements ElementListener {
    final HashMap map;
    final Vertical vertical;

    VerticalParser$16(HashMap paramHashMap, Vertical paramVertical) {
        this.map = paramHashMap;
        this.vertical = paramVertical;
    }

    public final void end() {
        VerticalParser.currentBlock.items.add(VerticalParser.currentMedia);
        // A repeated media id replaces the earlier entry, so the map keeps the last block seen.
        this.map.put(VerticalParser.currentMedia.id, VerticalParser.currentBlock);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentMedia = VerticalParser.access$2600(this.vertical, paramAttributes);
    }
}
