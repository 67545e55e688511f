// Stand-in for the AdColony SDK (not served): a rewarded video ad. It is shown only when a test's
// own call made one available; the attempt ends later on the main looper.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd extends AdColonyAd
{
    private AdColonyAdListener mListener;

    public AdColonyV4VCAd(String zoneId) { }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener)
    {
        mListener = listener;
        return this;
    }

    public void show()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                mShown = AdColony.sAdAvailable;
                if (mListener == null)
                    return;
                if (mShown)
                    mListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                mListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
            }
        });
    }
}
