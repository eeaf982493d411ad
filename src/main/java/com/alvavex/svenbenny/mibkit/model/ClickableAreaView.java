/*
 * A plain Android View that holds its ClickableAreaBlock and adds no drawing, layout or touch
 * handling of its own.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view for a ClickableAreaBlock.
 */
public class ClickableAreaView extends View
{
	final ClickableAreaBlock block;

	public ClickableAreaView(ClickableAreaBlock block, Context context)
	{
		this(block, context, null, 0);
	}

	private ClickableAreaView(ClickableAreaBlock block, Context context, AttributeSet attrs, int defStyle)
	{
		super(context, null, 0);
		this.block = block;
	}
}
