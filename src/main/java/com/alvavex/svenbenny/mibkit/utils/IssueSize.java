/*
 * Page size, parcelled as two ints: height first, then width.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Height and width of an issue page; the constructor takes the height first.
 */
public class IssueSize implements Parcelable {
	public int height;
	public int width;

	public IssueSize(int height, int width) {
		this.height = height;
		this.width = width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(height);
		dest.writeInt(width);
	}

	public static final Creator<IssueSize> CREATOR = new Creator<IssueSize>() {
		@Override
		public IssueSize createFromParcel(Parcel source) {
			// Java evaluates the two readInt calls left to right, so height is read before width,
			// which matches writeToParcel and the constructor's height-first order.
			return new IssueSize(source.readInt(), source.readInt());
		}

		@Override
		public IssueSize[] newArray(int size) {
			return new IssueSize[size];
		}
	};
}
