// Stand-in for Google Play services (not available here): why a connection failed, and the
// sign-in screen that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult
{
    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution)
    {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public boolean hasResolution() { return mResolution != null; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        activity.startActivityForResult(mResolution, requestCode);
    }

    @Override
    public String toString() { return "ConnectionResult{errorCode=" + mErrorCode + "}"; }
}
