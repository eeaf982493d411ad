/*
 * Puts a two-level SparseArray of Parcelable view states into a parcel and back: writeToParcel
 * writes it as one sparse array, and the Parcel constructor, reached through CREATOR, reads it
 * back in the same form.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * View states that a TowerScrollAdapter kept for the block views it removed, keyed by view id.
 */
public class SavedState implements Parcelable {
    public SparseArray<SparseArray<Parcelable>> viewStates;

    public SavedState() {
    }

    @SuppressWarnings("unchecked")
    private SavedState(Parcel in) {
        // The raw cast is needed because readSparseArray gives untyped values; this class's loader
        // is used to rebuild the nested Parcelable states.
        viewStates = (SparseArray) in.readSparseArray(SavedState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSparseArray((SparseArray) viewStates);
    }

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel source) {
            return new SavedState(source);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
