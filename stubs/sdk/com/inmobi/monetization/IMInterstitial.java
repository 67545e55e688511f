// Stand-in for the InMobi SDK (not served). No ad loads unless a test's own call makes one
// available; the load ends later on the main looper.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial
{
    public enum State { INIT, LOADING, READY, ACTIVE }

    private static boolean sAdAvailable;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private IMInterstitialListener mListener;
    private State mState = State.INIT;

    /** Test's call: whether the next ads asked for can be had. */
    public static void setAdAvailable(boolean available) { sAdAvailable = available; }

    public IMInterstitial(Activity activity, String propertyId) { }

    public void setIMInterstitialListener(IMInterstitialListener listener) { mListener = listener; }

    public State getState() { return mState; }

    public void loadInterstitial()
    {
        mState = State.LOADING;
        mMain.post(new Runnable()
        {
            public void run()
            {
                mState = sAdAvailable ? State.READY : State.INIT;
                if (mListener == null)
                    return;
                if (sAdAvailable)
                    mListener.onInterstitialLoaded(IMInterstitial.this);
                else
                    mListener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
            }
        });
    }

    public void show()
    {
        if (mState != State.READY)
            return;
        mState = State.ACTIVE;
        if (mListener != null)
            mListener.onShowInterstitialScreen(this);
    }
}
