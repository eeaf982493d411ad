/*
 * Holds a vertical's slides in one list and looks one up by id. The list crosses a Parcel whole:
 * writeList writes each slide, and readArrayList rebuilds them with Slide's class loader.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The slides of a vertical, paged sideways.
 */
public class Deck implements Parcelable
{
	public ArrayList<Slide> slides;

	public Deck()
	{
		this.slides = new ArrayList<Slide>();
	}

	/**
	 * Returns the first slide with this id, or null.
	 */
	public final Slide getSlide(String id)
	{
		// Slides with a null id are skipped, so a null id argument also returns null; when ids
		// repeat, the earliest slide wins.
		for (Slide slide : slides)
		{
			if (slide.id != null && slide.id.equals(id))
				return slide;
		}
		return null;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeList(slides);
	}

	private Deck(Parcel parcel)
	{
		slides = parcel.readArrayList(Slide.class.getClassLoader());
	}

	public static final Creator<Deck> CREATOR = new Creator<Deck>()
	{
		@Override public Deck createFromParcel(Parcel source)
		{
			return new Deck(source);
		}

		@Override public Deck[] newArray(int size)
		{
			return new Deck[size];
		}
	};
}
