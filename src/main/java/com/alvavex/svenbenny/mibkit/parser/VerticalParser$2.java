package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * Popup listener; the popup is created for the current block at start and linked and registered at
 * end.
 */
final class VerticalParser$2 implements ElementListener {
    final HashMap map;

    VerticalParser$2(HashMap paramHashMap) {
        this.map = paramHashMap;
    }

    public final void end() {
        VerticalParser.currentBlock.popup = VerticalParser.currentPopup;
        // Blocks are keyed by id, so a repeated id overwrites the earlier block in the map.
        this.map.put(VerticalParser.currentBlock.id, VerticalParser.currentBlock);
        Iterator localIterator = VerticalParser.currentBlock.items.iterator();
        while (localIterator.hasNext()) {
            AbstractBlockItem localAbstractBlockItem = (AbstractBlockItem) localIterator.next();
            // With several images the last one's source wins; with none the image URL is left
            // untouched.
            if ((localAbstractBlockItem instanceof ImageBlock)) {
                VerticalParser.currentPopup.imageUrl = localAbstractBlockItem.getSource().toString();
            }
        }
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentPopup = VerticalParser.access$2000(VerticalParser.currentBlock, paramAttributes);
    }
}
