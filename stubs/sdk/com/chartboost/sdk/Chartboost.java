// Stand-in for the Chartboost SDK (not served). No ad can be had unless a test's own call makes one
// available; results reach the delegate later on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public class Chartboost
{
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static ChartboostDelegate sDelegate;
    private static boolean sAdAvailable;
    private static String sShowing; // location of the ad on screen
    private static boolean sShowingRewarded;

    /** Test's call: whether the next ads asked for can be had. */
    public static void setAdAvailable(boolean available) { sAdAvailable = available; }

    public static void startWithAppId(Activity activity, String appId, String appSignature) { }
    public static void onCreate(Activity activity) { }
    public static void onStart(Activity activity) { }
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }
    public static void onStop(Activity activity) { }
    public static void onDestroy(Activity activity) { sShowing = null; }

    public static void setDelegate(ChartboostDelegate delegate) { sDelegate = delegate; }

    public static void showInterstitial(final String location)
    {
        sMain.post(new Runnable()
        {
            public void run()
            {
                if (sAdAvailable)
                {
                    sShowing = location;
                    sShowingRewarded = false;
                }
                else if (sDelegate != null)
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    /** An available video plays to its end at once and stays on screen until it is closed. */
    public static void showRewardedVideo(final String location)
    {
        sMain.post(new Runnable()
        {
            public void run()
            {
                if (sAdAvailable)
                {
                    sShowing = location;
                    sShowingRewarded = true;
                    if (sDelegate != null)
                        sDelegate.didCompleteRewardedVideo(location, 1);
                }
                else if (sDelegate != null)
                    sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    /** Closes the ad on screen, if any; true when it did. */
    public static boolean onBackPressed()
    {
        final String location = sShowing;
        if (location == null)
            return false;
        sShowing = null;
        if (sDelegate != null)
        {
            if (sShowingRewarded)
            {
                sDelegate.didDismissRewardedVideo(location);
                sDelegate.didCloseRewardedVideo(location);
            }
            else
            {
                sDelegate.didDismissInterstitial(location);
                sDelegate.didCloseInterstitial(location);
            }
        }
        return true;
    }
}
