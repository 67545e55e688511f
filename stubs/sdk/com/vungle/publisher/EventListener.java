// Stand-in for the Vungle SDK (not served): ad events.
package com.vungle.publisher;

public interface EventListener
{
    void onAdEnd(boolean wasCallToActionClicked);
    void onAdStart();
    void onAdUnavailable(String reason);
    void onAdPlayableChanged(boolean isAdPlayable);
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
