// Stand-in for Google Mobile Ads (play-services-ads needs Google Play services). No ad fills unless
// a test's own call makes one available; a load ends later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private static boolean sAdAvailable;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private boolean mLoaded;
    private boolean mShowing;

    /** Test's call: whether the next ads asked for can be had. */
    public static void setAdAvailable(boolean available) { sAdAvailable = available; }

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }
    public void setAdListener(AdListener listener) { mListener = listener; }
    public boolean isLoaded() { return mLoaded; }
    public boolean isShowing() { return mShowing; }

    public void loadAd(AdRequest request)
    {
        mMain.post(new Runnable()
        {
            public void run()
            {
                mLoaded = sAdAvailable;
                if (mListener == null)
                    return;
                if (mLoaded)
                    mListener.onAdLoaded();
                else
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show()
    {
        if (mLoaded)
        {
            mLoaded = false;
            mShowing = true;
        }
    }
}
