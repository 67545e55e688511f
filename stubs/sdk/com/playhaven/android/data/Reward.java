// Stand-in for the PlayHaven (Upsight) SDK (not served): a reward that a placement gives.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a tag and a quantity and parcels them as a string then an int, which CREATOR reads back in
 * that order.
 */
public class Reward implements Parcelable
{
    private final String mTag;
    private final Integer mQuantity;

    public Reward(String tag, int quantity)
    {
        mTag = tag;
        mQuantity = quantity;
    }

    public String getTag() { return mTag; }

    public Integer getQuantity() { return mQuantity; }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTag);
        dest.writeInt(mQuantity);
    }

    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>()
    {
        public Reward createFromParcel(Parcel in) { return new Reward(in.readString(), in.readInt()); }
        public Reward[] newArray(int size) { return new Reward[size]; }
    };
}
