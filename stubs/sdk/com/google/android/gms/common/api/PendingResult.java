// Stand-in for Google Play services (not available here): a result that await gives at once and
// setResultCallback gives later on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
    private final R mResult;

    public PendingResult(R result) { mResult = result; }

    public R await() { return mResult; }

    public void setResultCallback(final ResultCallback<R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run() { callback.onResult(mResult); }
        });
    }
}
