package com.alvavex.svenbenny.mibkit.model;

/**
 * A transition to a slide: its effect, its easing and the target slide's id.
 */
public final class Transition
{
	/**
	 * Block parcels these three fields by hand, so any new field here must be added to Block's
	 * writer and reader as well.
	 */
	public int effect;
	public int easing;
	public String toSlide;

	public Transition()
	{
		// A value of -1 marks an effect or easing that has not been set.
		effect = -1;
		easing = -1;
		// A null toSlide means no target slide is set.
		toSlide = null;
	}
}
