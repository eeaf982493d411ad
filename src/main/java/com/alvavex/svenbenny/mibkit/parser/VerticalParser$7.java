package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Stores the parsed transition and raises the flag so the next qualifying block picks it up.
 */
final class VerticalParser$7 implements StartElementListener {
    public final void start(Attributes paramAttributes) {
        VerticalParser.currentTransition = VerticalParser.access$2800(paramAttributes);
        VerticalParser.extraFlag = true;
    }
}
