package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One cell of the issue grid (layout issue_list_item).
 */
public class ProductItemView extends ProductItemView2 {

    /**
     * The two-argument constructor lets the layout inflater build this view from XML.
     */
    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
