/*
 * Collects the parsed data of one issue and carries it between components as a Parcelable. The
 * constructor stores path and creates empty lists for verticals, pages, rectHeights and
 * audioTracks, so code that fills the issue can append without null checks. Every other field
 * keeps its Java default except the two toc sizes. getVerticalTitle searches verticals by id.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

/**
 * An issue as read from its issue.xml by IssueParser: its verticals in reading order, table of
 * contents, overlay (cover) vertical and audio tracks.
 */
public class MIBIssue implements Parcelable
{
	/**
	 * Matches a mode name case-insensitively; null or an unknown name yields null.
	 */
	public static NavigationMode parseNavigationMode(String mode)
	{
		// Linear scan over all constants; a null mode never matches because equalsIgnoreCase(null)
		// returns false.
		for (NavigationMode navigationMode : NavigationMode.values())
		{
			if (navigationMode.name().equalsIgnoreCase(mode))
				return navigationMode;
		}
		return null;
	}

	public String path;
	public ArrayList<VerticalListElement> verticals;
	public ArrayList<VerticalListElement> pages;
	/**
	 * Height of each vertical in 100-pixel units, in the order of verticals.
	 */
	public ArrayList<Float> rectHeights;
	public ArrayList<PlaylistItem> audioTracks;
	public VerticalListElement toc;
	public VerticalListElement overlay;
	/**
	 * Negative values mean the size is computed from the toc vertical.
	 */
	public int tocWidth;
	public int tocHeight;
	public MIBToc.TocMode tocMode;
	public int tocSpread;
	public int numOfPages;
	public String mibVersion;
	public int orientation;
	public boolean longPressOnly;
	public NavigationMode navigationMode;
	public int navigationFlags;
	public boolean disableJumpLinkAnimations;
	public boolean compactVerticals;
	public boolean bookmarkEnabled;
	public String brand;
	public String guid;
	public String description;
	public String shortDescription;
	public String device;
	public int width;
	public int height;
	public float hotZoneMargin;

	public MIBIssue(String issuePath)
	{
		this.path = issuePath;
		this.verticals = new ArrayList<VerticalListElement>();
		this.pages = new ArrayList<VerticalListElement>();
		this.rectHeights = new ArrayList<Float>();
		this.audioTracks = new ArrayList<PlaylistItem>();
		// -1 means no size was given, the same default that TocVerticalListener passes for a
		// missing width or height.
		this.tocWidth = -1;
		this.tocHeight = -1;
	}

	public final void setNavigationFlags(int flags)
	{
		navigationFlags = flags;
	}

	/**
	 * Title of the vertical with this id, or null when the issue lists none.
	 */
	public final String getVerticalTitle(String id)
	{
		for (VerticalListElement element : verticals)
		{
			// Elements with a null id are skipped and the first match wins. A match whose title is
			// null also returns null, so a null result does not prove the id is absent.
			if (element.id != null && element.id.equals(id))
				return element.title;
		}
		return null;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor.
	 */
	@Override public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(path);
		// Each list is written as its size and then each element with writeValue. The constructor
		// rebuilds them with readArrayList and the element class's loader.
		dest.writeList(verticals);
		dest.writeList(pages);
		dest.writeList(rectHeights);
		dest.writeList(audioTracks);
		// toc and overlay may be null; writeParcelable records that, and readParcelable then
		// returns null.
		dest.writeParcelable(toc, flags);
		dest.writeParcelable(overlay, flags);
		dest.writeInt(tocWidth);
		dest.writeInt(tocHeight);
		// Each enum is read back as a byte, then the constant's name passed to valueOf, but only
		// when that byte is above 0. A name that is no longer in the enum makes valueOf throw.
		MIBUtils.writeEnum(tocMode, dest);
		dest.writeInt(tocSpread);
		dest.writeInt(numOfPages);
		dest.writeString(mibVersion);
		dest.writeInt(orientation);
		// Booleans travel as one byte each, 1 or 0, and any value above 0 reads back as true.
		dest.writeByte(longPressOnly ? (byte)1 : (byte)0);
		MIBUtils.writeEnum(navigationMode, dest);
		dest.writeInt(navigationFlags);
		dest.writeByte(disableJumpLinkAnimations ? (byte)1 : (byte)0);
		dest.writeByte(compactVerticals ? (byte)1 : (byte)0);
		dest.writeByte(bookmarkEnabled ? (byte)1 : (byte)0);
		dest.writeString(brand);
		dest.writeString(guid);
		dest.writeString(description);
		dest.writeString(shortDescription);
		dest.writeString(device);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeFloat(hotZoneMargin);
	}

	/**
	 * Reads every field in exactly the order writeToParcel wrote it. A Parcel has no field names,
	 * so one skipped or swapped read shifts all later values.
	 */
	private MIBIssue(Parcel parcel)
	{
		path = parcel.readString();
		verticals = parcel.readArrayList(VerticalListElement.class.getClassLoader());
		pages = parcel.readArrayList(VerticalListElement.class.getClassLoader());
		rectHeights = parcel.readArrayList(Float.class.getClassLoader());
		audioTracks = parcel.readArrayList(PlaylistItem.class.getClassLoader());
		toc = parcel.readParcelable(VerticalListElement.class.getClassLoader());
		overlay = parcel.readParcelable(VerticalListElement.class.getClassLoader());
		tocWidth = parcel.readInt();
		tocHeight = parcel.readInt();
		tocMode = parcel.readByte() > 0 ? MIBToc.TocMode.valueOf(parcel.readString()) : null;
		tocSpread = parcel.readInt();
		numOfPages = parcel.readInt();
		mibVersion = parcel.readString();
		orientation = parcel.readInt();
		longPressOnly = parcel.readByte() > 0;
		navigationMode = parcel.readByte() > 0 ? NavigationMode.valueOf(parcel.readString()) : null;
		navigationFlags = parcel.readInt();
		disableJumpLinkAnimations = parcel.readByte() > 0;
		compactVerticals = parcel.readByte() > 0;
		bookmarkEnabled = parcel.readByte() > 0;
		brand = parcel.readString();
		guid = parcel.readString();
		description = parcel.readString();
		shortDescription = parcel.readString();
		device = parcel.readString();
		width = parcel.readInt();
		height = parcel.readInt();
		hotZoneMargin = parcel.readFloat();
	}

	public static final Creator<MIBIssue> CREATOR = new Creator<MIBIssue>()
	{
		@Override public MIBIssue createFromParcel(Parcel source)
		{
			return new MIBIssue(source);
		}

		@Override public MIBIssue[] newArray(int size)
		{
			return new MIBIssue[size];
		}
	};
}
