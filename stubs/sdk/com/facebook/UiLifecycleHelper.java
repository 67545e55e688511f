// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): passes the activity's results to the active session and to the share dialog's callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
    private final Activity mActivity;
    private final Session.StatusCallback mCallback;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
    {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Session session = Session.getActiveSession();
        if (session == null)
        {
            session = new Session(mActivity);
            Session.setActiveSession(session);
        }
        session.addCallback(mCallback);
    }

    public void onResume()
    {
        Session session = Session.getActiveSession();
        if (session != null)
            session.addCallback(mCallback);
    }

    /**
     * These are empty in this stub, but the SDK's onPause removes the status callback from the
     * active session. Here, callbacks added by onCreate and onResume stay registered.
     */
    public void onPause() { }
    public void onDestroy() { }
    public void onSaveInstanceState(Bundle outState) { }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) { mPendingCall = pendingCall; }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback)
    {
        Session session = Session.getActiveSession();
        if (session != null && session.onActivityResult(requestCode, resultCode))
            return;
        if (mPendingCall != null && requestCode == mPendingCall.getRequestCode())
        {
            FacebookDialog.PendingCall call = mPendingCall;
            mPendingCall = null;
            if (dialogCallback != null)
                dialogCallback.onComplete(call, (data == null || resultCode != Activity.RESULT_OK) ? null : data.getExtras());
        }
    }
}
