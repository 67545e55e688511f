// Stand-in for the Chartboost SDK (not served): the delegate's callbacks.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Each callback is empty; subclasses override only the events they need.
 */
public abstract class ChartboostDelegate
{
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) { }
    public void didDismissInterstitial(String location) { }
    public void didCloseInterstitial(String location) { }
    public void didDismissMoreApps(String location) { }
    public void didCloseMoreApps(String location) { }
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) { }
    public void didDismissRewardedVideo(String location) { }
    public void didCloseRewardedVideo(String location) { }
    public void didCompleteRewardedVideo(String location, int reward) { }
}
