// Stand-in for the InMobi SDK (not served): interstitial events.
package com.inmobi.monetization;

import java.util.Map;

/**
 * Callbacks for an interstitial's show, leave, dismiss, load, interaction and failure.
 */
public interface IMInterstitialListener
{
    void onShowInterstitialScreen(IMInterstitial ad);
    void onLeaveApplication(IMInterstitial ad);
    void onDismissInterstitialScreen(IMInterstitial ad);
    void onInterstitialLoaded(IMInterstitial ad);
    void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);
    void onInterstitialFailed(IMInterstitial ad, IMErrorCode errorCode);
}
