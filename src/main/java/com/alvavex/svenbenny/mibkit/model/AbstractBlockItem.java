package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

/**
 * Base of the items a block holds: images, clickable areas, media, HTML, HTML text and slideshows.
 */
public abstract class AbstractBlockItem implements Parcelable
{
	/**
	 * Reads a numeric type code; a missing or non-numeric value gives 0.
	 */
	static int parseCode(String value)
	{
		try
		{
			// Surrounding spaces are trimmed, so " 12 " reads as 12. Values like "12a", or
			// 2147483648 (outside the int range), give 0, the same as a missing value.
			return value != null ? Integer.parseInt(value.trim()) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public Uri uri;

	public final void setUri(Uri uri)
	{
		this.uri = uri;
	}

	public final Uri getUri()
	{
		return uri;
	}

	public abstract View createView(Context context);
}
