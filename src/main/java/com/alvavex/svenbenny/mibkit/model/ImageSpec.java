package com.alvavex.svenbenny.mibkit.model;

/**
 * Size and name of an image.
 */
public final class ImageSpec
{
	public int width;
	public int height;
	public String name;

	public ImageSpec()
	{
		// A value of -1 marks a width or height that has not been set.
		width = -1;
		height = -1;
		name = null;
	}
}
