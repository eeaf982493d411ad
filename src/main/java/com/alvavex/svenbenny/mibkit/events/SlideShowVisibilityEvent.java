/*
 * Immutable message naming a slideshow block, the index of the page it now shows and the view
 * holding it; all three are fixed at construction and read through getters.
 */
package com.alvavex.svenbenny.mibkit.events;

import android.view.View;

import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;

/**
 * A slideshow shows its page visibleItem (-1: none) inside container.
 */
public class SlideShowVisibilityEvent {
    private final SlideShowBlock slideShowBlock;
    private final int visibleItem;
    private final View container;

    public SlideShowVisibilityEvent(SlideShowBlock slideShowBlock, int visibleItem, View container) {
        this.slideShowBlock = slideShowBlock;
        this.visibleItem = visibleItem;
        this.container = container;
    }

    public SlideShowBlock getSlideShowBlock() {
        return slideShowBlock;
    }

    public int getVisibleItem() {
        return visibleItem;
    }

    public View getContainer() {
        return container;
    }
}
