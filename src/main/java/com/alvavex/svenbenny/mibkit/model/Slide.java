/*
 * A slide keeps its id, height, background color, sync slide id and its blocks in the order add
 * appended them. All five fields cross a Parcel in one order, with blocks last as a list rebuilt
 * with Block's class loader.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One slide of a deck, holding its blocks.
 */
public class Slide implements Parcelable
{
	public String id;
	public int height;
	public int backgroundColor;
	public String syncSlideId;
	public ArrayList<Block> blocks;

	public Slide()
	{
		this.blocks = new ArrayList<Block>();
	}

	/**
	 * Appends to the end; the same block may be added twice.
	 */
	public final void add(Block block)
	{
		blocks.add(block);
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeInt(height);
		dest.writeInt(backgroundColor);
		dest.writeString(syncSlideId);
		dest.writeList(blocks);
	}

	private Slide(Parcel parcel)
	{
		id = parcel.readString();
		height = parcel.readInt();
		backgroundColor = parcel.readInt();
		syncSlideId = parcel.readString();
		blocks = parcel.readArrayList(Block.class.getClassLoader());
	}

	public static final Creator<Slide> CREATOR = new Creator<Slide>()
	{
		@Override public Slide createFromParcel(Parcel source)
		{
			return new Slide(source);
		}

		@Override public Slide[] newArray(int size)
		{
			return new Slide[size];
		}
	};
}
