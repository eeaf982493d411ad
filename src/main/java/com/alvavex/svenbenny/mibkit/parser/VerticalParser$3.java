package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * Slide show listener; at end the block's images are moved into the slide show, which then
 * replaces them.
 */
final class VerticalParser$3 implements ElementListener {
    public final void end() {
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = VerticalParser.currentBlock.items.iterator();
        AbstractBlockItem transitionChild;
        Block block;

        // Images are gathered first so the item list is not changed while it is being iterated.
        while (localIterator.hasNext()) {
            transitionChild = (AbstractBlockItem) localIterator.next();
            if (ImageBlock.class.isInstance(transitionChild)) {
                localArrayList.add(transitionChild);
            }
        }
        // Each collected image is moved into its own block of the slide show
        for (int index = 0; index < localArrayList.size(); index++) {
            block = new Block();
            block.items.add((AbstractBlockItem) localArrayList.get(index));
            Pair localPair = VerticalParser.access$1800();
            block.width = ((Integer) localPair.first).intValue();
            block.height = ((Integer) localPair.second).intValue();
            VerticalParser.currentSlideShow.addBlock(block);
        }
        // Removal happens only after all images were wrapped, keeping their order inside the slide
        // show.
        VerticalParser.currentBlock.items.removeAll(localArrayList);
        // The slide show is appended last, so it follows the block's remaining non-image items.
        VerticalParser.currentBlock.items.add(VerticalParser.currentSlideShow);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentSlideShow = VerticalParser.access$2400(paramAttributes);
    }
}
