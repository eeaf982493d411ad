/*
 * Pairs a vertical's id with its title and carries both across a Parcel, id first, then title.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vertical named in issue.xml: id is its folder under verticals/.
 */
public class VerticalListElement implements Parcelable
{
	public String id;
	public String title;

	/**
	 * Both fields stay null until set. A null string is written and read back as null, so an
	 * element without a title survives parceling unchanged.
	 */
	public VerticalListElement()
	{
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(title);
	}

	private VerticalListElement(Parcel parcel)
	{
		id = parcel.readString();
		title = parcel.readString();
	}

	public static final Creator<VerticalListElement> CREATOR = new Creator<VerticalListElement>()
	{
		@Override public VerticalListElement createFromParcel(Parcel source)
		{
			return new VerticalListElement(source);
		}

		@Override public VerticalListElement[] newArray(int size)
		{
			return new VerticalListElement[size];
		}
	};
}
