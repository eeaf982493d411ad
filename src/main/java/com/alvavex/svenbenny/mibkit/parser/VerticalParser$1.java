package com.alvavex.svenbenny.mibkit.parser;

import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;

/**
 * Start listener that fills the vertical from the element's attributes and then records its id in
 * the shared measure state.
 */
final class VerticalParser$1 implements StartElementListener {
    final Vertical vertical;
    final VerticalMeasure state;

    VerticalParser$1(Vertical paramVertical, VerticalMeasure verticalMeasure) {
        this.vertical = paramVertical;
        this.state = verticalMeasure;
    }

    public final void start(Attributes paramAttributes) {
        VerticalParser.access$2100(this.vertical, paramAttributes);
        // Must follow the attribute fill, since the id is only set there.
        this.state.verticalId = this.vertical.id;
    }
}
