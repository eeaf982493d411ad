/*
 * A Parcelable audio track: its Uri, and whether it plays again when it ends.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio track of an issue's playlist.
 */
public class PlaylistItem implements Parcelable {
	public Uri uri;
	public boolean repeatAtEnd;

	public PlaylistItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
		// The flag is written as a byte, 1 for true; the private constructor reads the fields in
		// this same order and treats any positive byte as true.
		dest.writeByte(repeatAtEnd ? (byte) 1 : (byte) 0);
	}

	private PlaylistItem(Parcel parcel) {
		// Passing Uri's class loader lets the parcelled Uri be recreated.
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		repeatAtEnd = parcel.readByte() > 0;
	}

	public static final Creator<PlaylistItem> CREATOR = new Creator<PlaylistItem>() {
		@Override
		public PlaylistItem createFromParcel(Parcel source) {
			return new PlaylistItem(source);
		}

		@Override
		public PlaylistItem[] newArray(int size) {
			return new PlaylistItem[size];
		}
	};
}
