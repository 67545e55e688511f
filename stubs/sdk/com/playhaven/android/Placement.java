// Stand-in for the PlayHaven (Upsight) SDK (not served): a content placement. Its server has no
// content, so a preload fails later on the main looper.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

public class Placement implements Parcelable
{
    private final String mTag;
    private PlacementListener mListener;

    public Placement(String tag) { mTag = tag; }

    public Placement(Parcel in) { mTag = in.readString(); }

    public void setListener(PlacementListener listener) { mListener = listener; }

    public void preload(Context context)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (mListener != null)
                    mListener.contentFailed(Placement.this, new PlayHavenException("no content for " + mTag));
            }
        });
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags) { dest.writeString(mTag); }
}
