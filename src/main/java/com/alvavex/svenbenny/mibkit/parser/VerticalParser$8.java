package com.alvavex.svenbenny.mibkit.parser;

import android.sax.ElementListener;

import com.alvavex.svenbenny.mibkit.model.Deck;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

/**
 * Slide listener for a deck; level chooses landscape or portrait deck when the vertical has a dual
 * layout.
 */
final class VerticalParser$8 implements ElementListener {
    final Vertical vertical;
    final int level;

    VerticalParser$8(Vertical paramVertical, int paramInt) {
        this.vertical = paramVertical;
        this.level = paramInt;
    }

    /**
     * Decks are created lazily; both stay null until a slide ends.
     */
    public final void end() {
        if (vertical.dualLayout) {
            if (level == 2) {
                if (vertical.landscapeDeck == null) {
                    vertical.landscapeDeck = new Deck();
                }
            } else if (vertical.portraitDeck == null) {
                vertical.portraitDeck = new Deck();
            }
        } else if (vertical.portraitDeck == null) {
            vertical.portraitDeck = new Deck();
        }
        // Level 2 goes to the landscape deck only in a dual layout; otherwise the slide goes to
        // portrait.
        if (vertical.dualLayout) {
            if (level == 2) {
                vertical.landscapeDeck.slides.add(VerticalParser.currentSlide);
                return;
            } else {
                vertical.portraitDeck.slides.add(VerticalParser.currentSlide);
                return;
            }
        }
        vertical.portraitDeck.slides.add(VerticalParser.currentSlide);
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.currentSlide = VerticalParser.access$3000(paramAttributes);
    }
}
