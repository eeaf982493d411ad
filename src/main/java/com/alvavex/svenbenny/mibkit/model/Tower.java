/*
 * Holds a vertical's blocks in one list, created empty by the public constructor. The list is
 * parceled whole with writeList and rebuilt by readArrayList with Block's class loader.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The blocks of a vertical, scrolled up and down.
 */
public class Tower implements Parcelable
{
	/**
	 * Public and mutable, with no add method, so entries are appended to this list directly.
	 */
	public ArrayList<Block> blocks;

	public Tower()
	{
		this.blocks = new ArrayList<Block>();
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeList(blocks);
	}

	private Tower(Parcel parcel)
	{
		blocks = parcel.readArrayList(Block.class.getClassLoader());
	}

	public static final Creator<Tower> CREATOR = new Creator<Tower>()
	{
		@Override public Tower createFromParcel(Parcel source)
		{
			return new Tower(source);
		}

		@Override public Tower[] newArray(int size)
		{
			return new Tower[size];
		}
	};
}
