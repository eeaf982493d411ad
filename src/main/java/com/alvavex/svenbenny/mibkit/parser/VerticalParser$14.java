package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * Image element listener; start builds the current image, end attaches it either to a slide show
 * or to the current block.
 */
final class VerticalParser$14 implements ElementListener {
    final Vertical vertical;

    VerticalParser$14(Vertical paramVertical) {
        this.vertical = paramVertical;
    }

    public final void end() {
        // Only the first slide show item in the block gets the image; the loop returns right
        // after.
        Iterator localIterator = VerticalParser.currentBlock.items.iterator();
        while (localIterator.hasNext()) {
            AbstractBlockItem localAbstractBlockItem = (AbstractBlockItem) localIterator.next();
            // An image inside a slide show becomes a block of its own in that slide show
            if (SlideShowBlock.class.isInstance(localAbstractBlockItem)) {
                Block localBlock = new Block();
                localBlock.items.add(VerticalParser.currentImage);
                // Each wrapping block takes its width and height from the same pair the parser
                // hands out.
                Pair localPair = VerticalParser.access$1800();
                localBlock.width = ((Integer) localPair.first).intValue();
                localBlock.height = ((Integer) localPair.second).intValue();
                ((SlideShowBlock) localAbstractBlockItem).addBlock(localBlock);
                return;
            }
        }
        // Reached only when the block holds no slide show, so the image is added directly.
        VerticalParser.currentBlock.items.add(VerticalParser.currentImage);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentImage = VerticalParser.access$2300(this.vertical, paramAttributes);
    }
}
