// Stand-in for Google Mobile Ads (play-services-ads needs Google Play services): ad events.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
}
