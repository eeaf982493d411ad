package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A block of a tower, a slide or a slideshow: a box of width by height whose margins inset its
 * content, holding the items drawn inside it.
 */
public class Block implements Parcelable
{
	/**
	 * Type, snap, pin and pinning edge all go through parseCode, so the same string gives the same
	 * code in each.
	 */
	public static int parseType(String type)
	{
		return AbstractBlockItem.parseCode(type);
	}

	public static int parseSnap(String snap)
	{
		return AbstractBlockItem.parseCode(snap);
	}

	/**
	 * Horizontal pins are 1 to 4, vertical pins 5 to 7; 0 means not pinned.
	 */
	public static int parsePinTo(String pinTo)
	{
		return AbstractBlockItem.parseCode(pinTo);
	}

	public static int parsePinningEdge(String pinningEdge)
	{
		return AbstractBlockItem.parseCode(pinningEdge);
	}

	public String id;
	public ArrayList<AbstractBlockItem> items;
	public int type;
	public int width;
	public int height;
	/**
	 * -1 means the block flows after the previous one; otherwise its top within the tower.
	 */
	public int absoluteTop;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int snap;
	public int pinTo;
	public int vpinTo;
	public int pinningEdge;
	public int vpinningEdge;
	public int backgroundColor;
	public float maxZoom;
	public boolean pagedContent;
	public int contentWidth;
	public int contentHeight;
	public int initialX;
	public int initialY;
	public int initialWidth;
	public int initialHeight;
	public int slideshowOffsetX;
	public int slideshowOffsetY;
	public PopupInfo popup;
	public Transition transition;
	public int index;
	public int positionMode;
	public int bottomOffset;
	/**
	 * Top of the block as laid out in its tower.
	 */
	public int top;

	public Block()
	{
		this.items = new ArrayList<AbstractBlockItem>();
		// A new block flows after the previous one, and its index stays -1 until it is set.
		this.absoluteTop = -1;
		this.maxZoom = 1.0f;
		this.index = -1;
	}

	public final void add(AbstractBlockItem item)
	{
		items.add(item);
	}

	/**
	 * A block that snaps marks its top edge with a line in debug builds.
	 */
	public final boolean hasTopLine()
	{
		return snap != 0;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor; the transition is written as its three values
	 * after a presence byte.
	 */
	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		// writeList records each item's class, so every item must be Parcelable; the Parcel
		// constructor rebuilds the items with AbstractBlockItem's class loader.
		dest.writeList(items);
		dest.writeInt(type);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(absoluteTop);
		dest.writeInt(marginLeft);
		dest.writeInt(marginTop);
		dest.writeInt(marginRight);
		dest.writeInt(marginBottom);
		dest.writeInt(snap);
		dest.writeInt(pinTo);
		dest.writeInt(vpinTo);
		dest.writeInt(pinningEdge);
		dest.writeInt(vpinningEdge);
		dest.writeInt(backgroundColor);
		dest.writeFloat(maxZoom);
		// A boolean goes out as one byte and is read back as true for any value above 0.
		dest.writeByte(pagedContent ? (byte)1 : (byte)0);
		dest.writeInt(contentWidth);
		dest.writeInt(contentHeight);
		dest.writeInt(initialX);
		dest.writeInt(initialY);
		dest.writeInt(initialWidth);
		dest.writeInt(initialHeight);
		dest.writeInt(slideshowOffsetX);
		dest.writeInt(slideshowOffsetY);
		// A null popup is written as a null marker and read back as null.
		dest.writeParcelable(popup, flags);
		// Transition is not Parcelable, so its fields are written by hand. The presence byte tells
		// a null transition apart from one whose effect and easing are -1.
		dest.writeByte(transition != null ? (byte)1 : (byte)0);
		if (transition != null)
		{
			dest.writeInt(transition.effect);
			dest.writeInt(transition.easing);
			dest.writeString(transition.toSlide);
		}
		dest.writeInt(index);
		dest.writeInt(positionMode);
		dest.writeInt(bottomOffset);
		dest.writeInt(top);
	}

	private Block(Parcel parcel)
	{
		id = parcel.readString();
		// The class loader has to see every item subclass, or readArrayList cannot find their
		// CREATORs.
		items = parcel.readArrayList(AbstractBlockItem.class.getClassLoader());
		type = parcel.readInt();
		width = parcel.readInt();
		height = parcel.readInt();
		absoluteTop = parcel.readInt();
		marginLeft = parcel.readInt();
		marginTop = parcel.readInt();
		marginRight = parcel.readInt();
		marginBottom = parcel.readInt();
		snap = parcel.readInt();
		pinTo = parcel.readInt();
		vpinTo = parcel.readInt();
		pinningEdge = parcel.readInt();
		vpinningEdge = parcel.readInt();
		backgroundColor = parcel.readInt();
		maxZoom = parcel.readFloat();
		pagedContent = parcel.readByte() > 0;
		contentWidth = parcel.readInt();
		contentHeight = parcel.readInt();
		initialX = parcel.readInt();
		initialY = parcel.readInt();
		initialWidth = parcel.readInt();
		initialHeight = parcel.readInt();
		slideshowOffsetX = parcel.readInt();
		slideshowOffsetY = parcel.readInt();
		popup = parcel.readParcelable(PopupInfo.class.getClassLoader());
		// The three transition values are read only when the presence byte was 1. Reading them
		// otherwise would shift every later field, from index onward.
		if (parcel.readByte() > 0)
		{
			transition = new Transition();
			transition.effect = parcel.readInt();
			transition.easing = parcel.readInt();
			transition.toSlide = parcel.readString();
		}
		index = parcel.readInt();
		positionMode = parcel.readInt();
		bottomOffset = parcel.readInt();
		top = parcel.readInt();
	}

	public static final Creator<Block> CREATOR = new Creator<Block>()
	{
		@Override public Block createFromParcel(Parcel source)
		{
			return new Block(source);
		}

		@Override public Block[] newArray(int size)
		{
			return new Block[size];
		}
	};
}
