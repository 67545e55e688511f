// Stand-in for the expansion downloader library (not served): texts shown by the download screen.
package com.google.android.vending.expansion.downloader;

import java.util.Locale;

public class Helpers
{
    public static int getDownloaderStringResourceIDFromState(int state)
    {
        switch (state)
        {
            case IDownloaderClient.STATE_IDLE: return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL: return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING: return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi;
            case IDownloaderClient.STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
            default: return R.string.state_failed;
        }
    }

    /** Speed in bytes/ms as kilobytes per second. */
    public static String getSpeedString(float bytesPerMillisecond)
    {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** Milliseconds as h:mm, or m:ss under an hour. */
    public static String getTimeRemaining(long durationInMilliseconds)
    {
        // Unlike the library, which formats through SimpleDateFormat with HH:mm or mm:ss, the
        // leading unit is not zero-padded here: 65000 ms gives 1:05, not 01:05.
        long seconds = durationInMilliseconds / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds / 60 % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal)
    {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }
}
