// Stand-in for the expansion downloader library (not served): the progress figures of a download.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining; // ms
    public float mCurrentSpeed; // bytes/ms

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
    {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
