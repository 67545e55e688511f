// Stand-in for Google Play games services (not available here).
package com.google.android.gms.games;

public class GamesActivityResultCodes
{
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
