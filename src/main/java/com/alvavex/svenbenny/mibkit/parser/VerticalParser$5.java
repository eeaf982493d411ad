package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

/**
 * Block listener for a tower; level selects the landscape or portrait tower when the vertical has
 * a dual layout.
 */
final class VerticalParser$5 implements ElementListener {
    final Vertical vertical;
    final int level;

    VerticalParser$5(Vertical verticalDetails, int level) {
        this.vertical = verticalDetails;
        this.level = level;
    }

    /**
     * Towers are created on first use, so a vertical without blocks keeps null towers.
     */
    public final void end() {
        // Level 2 of a dual layout goes to the landscape tower, everything else to the portrait one
        if (vertical.dualLayout) {
            if (level == 2) {
                if (vertical.landscapeTower == null) {
                    vertical.landscapeTower = new Tower();
                }
            } else if (vertical.portraitTower == null) {
                vertical.portraitTower = new Tower();
            }
        } else if (vertical.portraitTower == null) {
            vertical.portraitTower = new Tower();
        }
        // A pending transition is applied once, only to a block whose index is -1, and the flag is
        // then cleared.
        if ((VerticalParser.extraFlag) && (VerticalParser.currentBlock.index == -1)) {
            VerticalParser.currentBlock.transition = VerticalParser.currentTransition;
            VerticalParser.extraFlag = false;
        }
        if (vertical.dualLayout) {
            if (level == 2) {
                vertical.landscapeTower.blocks.add(VerticalParser.currentBlock);
                return;
            } else {
                vertical.portraitTower.blocks.add(VerticalParser.currentBlock);
                return;
            }
        }
        // Without a dual layout every level goes to the portrait tower.
        vertical.portraitTower.blocks.add(VerticalParser.currentBlock);
    }

    public final void start(Attributes attrs) {
        VerticalParser.currentBlock = VerticalParser.access$2900(vertical, attrs);
    }
}
