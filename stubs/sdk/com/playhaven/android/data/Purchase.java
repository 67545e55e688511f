// Stand-in for the PlayHaven (Upsight) SDK (not served): a purchase that a placement promotes.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one purchase title and parcels it as a single string, which CREATOR reads back.
 */
public class Purchase implements Parcelable
{
    private final String mTitle;

    public Purchase(String title) { mTitle = title; }

    public String getTitle() { return mTitle; }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags) { dest.writeString(mTitle); }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>()
    {
        public Purchase createFromParcel(Parcel in) { return new Purchase(in.readString()); }
        public Purchase[] newArray(int size) { return new Purchase[size]; }
    };
}
