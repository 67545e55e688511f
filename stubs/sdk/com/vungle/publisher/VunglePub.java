// Stand-in for the Vungle SDK (not served). No ad can be had unless a test's own call makes one
// available; playAd answers later on the main looper, to the listeners set by then.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub
{
    private static final VunglePub sInstance = new VunglePub();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private EventListener[] mListeners = new EventListener[0];
    private boolean mAdAvailable;

    public static VunglePub getInstance() { return sInstance; }

    /** Test's call: whether the next ad asked for can be had. */
    public void setAdAvailable(boolean available) { mAdAvailable = available; }

    public void init(Context context, String appId) { }
    public void onResume() { }
    public void onPause() { }

    public void setEventListeners(EventListener... listeners) { mListeners = listeners; }

    public void playAd()
    {
        mMain.post(new Runnable()
        {
            public void run()
            {
                for (EventListener l : mListeners)
                {
                    if (mAdAvailable)
                    {
                        l.onAdStart();
                        l.onVideoView(true, 15000, 15000);
                        l.onAdEnd(false);
                    }
                    else
                        l.onAdUnavailable("no ad available");
                }
            }
        });
    }
}
