// Stand-in for the AdColony SDK (not served): ad events.
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
    void onAdColonyAdStarted(AdColonyAd ad);
    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
