/*
 * Holds the settings of one popup and carries them through Android Parcels, while the static
 * parsers turn attribute strings into the style and animation enums. Fields are written and read
 * in one fixed order, so writeToParcel and the Parcel constructor must change together. Enum
 * fields go through MIBUtils.writeEnum, and the reader expects each one as a presence byte
 * followed by the constant name.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvavex.svenbenny.mibkit.utils.MIBUtils;

/**
 * Model class for a popup.
 */
public class PopupInfo implements Parcelable
{
	/**
	 * Maps "0" to STANDARD and "1" to MODAL. A null or any other text gives null, so callers must
	 * cope with a missing style.
	 */
	public static PopupStyle parseStyle(String style)
	{
		if (style != null)
		{
			if (style.equalsIgnoreCase("0"))
				return PopupStyle.STANDARD;
			else if (style.equalsIgnoreCase("1"))
				return PopupStyle.MODAL;
		}

		return null;
	}

	/**
	 * Case-insensitive match on the four animation names, so "Zoom" gives ZOOM. A null or an
	 * unknown name gives null.
	 */
	public static PopupAnimation parseAnimation(String animation)
	{
		if (animation != null)
		{
			if (animation.equalsIgnoreCase("default"))
				return PopupAnimation.DEFAULT;
			else if (animation.equalsIgnoreCase("none"))
				return PopupAnimation.NONE;
			else if (animation.equalsIgnoreCase("zoom"))
				return PopupAnimation.ZOOM;
			else if (animation.equalsIgnoreCase("flip"))
				return PopupAnimation.FLIP;
		}

		return null;
	}

	public PopupStyle style;
	public PopupAnimation animation;
	public boolean closeBox;
	public boolean initiallyVisible;
	public boolean center;
	public String radioGroup;
	public String imageUrl;
	public String url;

	/**
	 * imageUrl and url are not assigned here and keep their default of null.
	 */
	public PopupInfo()
	{
		this.style = null;
		this.animation = null;
		this.closeBox = false;
		this.initiallyVisible = false;
		this.center = false;
		this.radioGroup = null;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		MIBUtils.writeEnum(style, dest);
		MIBUtils.writeEnum(animation, dest);
		dest.writeByte(closeBox ? (byte)1 : (byte)0);
		dest.writeByte(initiallyVisible ? (byte)1 : (byte)0);
		dest.writeByte(center ? (byte)1 : (byte)0);
		dest.writeString(radioGroup);
		dest.writeString(imageUrl);
		dest.writeString(url);
	}

	private PopupInfo(Parcel parcel)
	{
		// A positive presence byte is followed by the enum constant's name. valueOf throws if that
		// name is not a constant of the enum.
		style = parcel.readByte() > 0 ? PopupStyle.valueOf(parcel.readString()) : null;
		animation = parcel.readByte() > 0 ? PopupAnimation.valueOf(parcel.readString()) : null;
		closeBox = parcel.readByte() > 0;
		initiallyVisible = parcel.readByte() > 0;
		center = parcel.readByte() > 0;
		radioGroup = parcel.readString();
		imageUrl = parcel.readString();
		url = parcel.readString();
	}

	public static final Creator<PopupInfo> CREATOR = new Creator<PopupInfo>()
	{
		@Override public PopupInfo createFromParcel(Parcel source)
		{
			return new PopupInfo(source);
		}

		@Override public PopupInfo[] newArray(int size)
		{
			return new PopupInfo[size];
		}
	};
}
