package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.utils.FileRemover;

import org.xml.sax.Attributes;

/**
 * Start listener that fills the vertical and then sets the shared static image base URL from its
 * size spec and caption.
 */
final class VerticalParser$13 implements StartElementListener {
    final Vertical vertical;

    VerticalParser$13(Vertical paramVertical) {
        this.vertical = paramVertical;
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.access$2100(this.vertical, paramAttributes);
        // Runs after the attribute fill, which supplies the size spec and caption used here.
        VerticalParser.imageBaseUrl = FileRemover.buildPath(this.vertical.sizeSpec, this.vertical.caption);
    }
}
