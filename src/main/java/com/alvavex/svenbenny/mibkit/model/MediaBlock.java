/*
 * Holds one media item's playback settings and placement, builds its player view, and parcels
 * every field in a fixed order. Of the settings, only uri, mediaId and repeatMediaAtEnd feed
 * createView; the rest are only stored and parceled here.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

/**
 * An audio or video item. mediaType 0 is shown inline in its block, 1 in a block-sized window and
 * 2 full screen.
 */
public class MediaBlock extends AbstractBlockItem
{
	public static int parseMediaType(String mediaType)
	{
		return parseCode(mediaType);
	}

	public String mediaId;
	public int type;
	public int mediaType;
	public int playMode;
	public int autoplayMode;
	public boolean hideMediaAtEnd;
	public boolean repeatMediaAtEnd;
	public boolean addToPlaylist;
	public boolean restartOnToggle;
	/**
	 * Parceled along with the settings, so a pause state set on this object survives being passed
	 * through a Parcel.
	 */
	public boolean paused;
	public int left;
	public int top;
	public int width;
	public int height;

	public MediaBlock()
	{
	}

	/**
	 * The view gets the id BlockLayoutUtils.toViewId(mediaId), under which the vertical finds it.
	 */
	@Override public View createView(Context context)
	{
		AlvaVexVideoView view = new AlvaVexVideoView(context);
		// Without a mediaId no id is set, and the view keeps the id it was created with.
		if (mediaId != null)
			view.setId(BlockLayoutUtils.toViewId(mediaId));
		view.setLooping(repeatMediaAtEnd);
		view.setSource(uri);
		return view;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	/**
	 * Fifteen values, uri first. Booleans go as one byte each, and the Parcel constructor reads
	 * them back in this same order, treating any byte above 0 as true.
	 */
	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(uri, flags);
		dest.writeString(mediaId);
		dest.writeInt(type);
		dest.writeInt(mediaType);
		dest.writeInt(playMode);
		dest.writeInt(autoplayMode);
		dest.writeByte(hideMediaAtEnd ? (byte)1 : (byte)0);
		dest.writeByte(repeatMediaAtEnd ? (byte)1 : (byte)0);
		dest.writeByte(addToPlaylist ? (byte)1 : (byte)0);
		dest.writeByte(restartOnToggle ? (byte)1 : (byte)0);
		dest.writeByte(paused ? (byte)1 : (byte)0);
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	private MediaBlock(Parcel parcel)
	{
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		mediaId = parcel.readString();
		type = parcel.readInt();
		mediaType = parcel.readInt();
		playMode = parcel.readInt();
		autoplayMode = parcel.readInt();
		hideMediaAtEnd = parcel.readByte() > 0;
		repeatMediaAtEnd = parcel.readByte() > 0;
		addToPlaylist = parcel.readByte() > 0;
		restartOnToggle = parcel.readByte() > 0;
		paused = parcel.readByte() > 0;
		left = parcel.readInt();
		top = parcel.readInt();
		width = parcel.readInt();
		height = parcel.readInt();
	}

	public static final Creator<MediaBlock> CREATOR = new Creator<MediaBlock>()
	{
		@Override public MediaBlock createFromParcel(Parcel source)
		{
			return new MediaBlock(source);
		}

		@Override public MediaBlock[] newArray(int size)
		{
			return new MediaBlock[size];
		}
	};
}
