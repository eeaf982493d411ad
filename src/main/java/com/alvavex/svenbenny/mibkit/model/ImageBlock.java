/*
 * Holds an image item's type, animation count, placement and size, and builds its view as an
 * ImageBlockView. createView goes through createImageView, which callers that need an ImageView
 * can call directly. The fields cross a Parcel in one order, uri first, shared by writeToParcel
 * and the Parcel constructor.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

/**
 * An image block item, placed at left/top inside its block.
 */
public class ImageBlock extends AbstractBlockItem
{
	public static int parseType(String type)
	{
		return parseCode(type);
	}

	public int type;
	public int animationCount;
	public int left;
	public int top;
	public int width;
	public int height;

	public ImageBlock()
	{
	}

	public ImageView createImageView(Context context)
	{
		return new ImageBlockView(this, context);
	}

	@Override public View createView(Context context)
	{
		return createImageView(context);
	}

	@Override public int describeContents()
	{
		return 0;
	}

	/**
	 * Adding or moving a field here needs the same change in the Parcel constructor, because
	 * values are read back by position alone.
	 */
	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(uri, flags);
		dest.writeInt(type);
		dest.writeInt(animationCount);
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	private ImageBlock(Parcel parcel)
	{
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		type = parcel.readInt();
		animationCount = parcel.readInt();
		left = parcel.readInt();
		top = parcel.readInt();
		width = parcel.readInt();
		height = parcel.readInt();
	}

	public static final Creator<ImageBlock> CREATOR = new Creator<ImageBlock>()
	{
		@Override public ImageBlock createFromParcel(Parcel source)
		{
			return new ImageBlock(source);
		}

		@Override public ImageBlock[] newArray(int size)
		{
			return new ImageBlock[size];
		}
	};
}
