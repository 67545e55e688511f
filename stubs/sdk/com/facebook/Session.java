// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): the login session. Opening it, or asking for more permissions, shows the login screen
// for the activity; its result opens the session with the permissions asked when a user is
// logged in (FacebookServer), and closes it otherwise. Every state change reaches the status
// callbacks later on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class AuthorizationRequest
    {
        final Activity mActivity;
        StatusCallback mCallback;
        List<String> mPermissions = new ArrayList<String>();
        int mRequestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        AuthorizationRequest(Activity activity) { mActivity = activity; }

        public void setCallback(StatusCallback callback) { mCallback = callback; }
        public void setPermissions(List<String> permissions) { mPermissions = permissions; }
        /**
         * The behavior is ignored here, while the SDK keeps it to choose how login is shown.
         */
        public void setLoginBehavior(SessionLoginBehavior behavior) { }

        /** A negative code keeps the default one, so that the login screen's result comes back. */
        public void setRequestCode(int requestCode)
        {
            if (requestCode >= 0)
                mRequestCode = requestCode;
        }
    }

    public static class OpenRequest extends AuthorizationRequest
    {
        public OpenRequest(Activity activity) { super(activity); }
    }

    public static class NewPermissionsRequest extends AuthorizationRequest
    {
        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            super(activity);
            setPermissions(permissions);
        }
    }

    private static Session sActive;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private List<String> mPermissions = new ArrayList<String>();
    private AuthorizationRequest mPending;

    /**
     * The context is ignored, so no application ID is read and no cached token is loaded, unlike
     * the SDK, and a new session stays CREATED.
     */
    public Session(Context context) { }

    public static Session getActiveSession() { return sActive; }

    public static void setActiveSession(Session session) { sActive = session; }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
    {
        Session session = new Session(activity);
        setActiveSession(session);
        OpenRequest request = new OpenRequest(activity);
        request.setCallback(callback);
        request.setPermissions(permissions);
        session.openForRead(request);
        return session;
    }

    public SessionState getState() { return mState; }
    public boolean isOpened() { return mState.isOpened(); }
    public boolean isClosed() { return mState.isClosed(); }
    public List<String> getPermissions() { return new ArrayList<String>(mPermissions); }

    void addCallback(StatusCallback callback)
    {
        if (callback != null && !mCallbacks.contains(callback))
            mCallbacks.add(callback);
    }

    public void openForRead(OpenRequest request) { open(request); }

    public void openForPublish(OpenRequest request) { open(request); }

    private void open(OpenRequest request)
    {
        if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
            throw new UnsupportedOperationException("session already opened or closed: " + mState);
        authorize(request);
        setState(SessionState.OPENING, null);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        if (!isOpened())
            throw new UnsupportedOperationException("session not open: " + mState);
        authorize(request);
    }

    private void authorize(AuthorizationRequest request)
    {
        addCallback(request.mCallback);
        mPending = request;
        // This starts a plain com.facebook.LOGIN action for result, unlike the SDK, which starts
        // its LoginActivity or the Facebook app.
        Intent login = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<String>(request.mPermissions));
        request.mActivity.startActivityForResult(login, request.mRequestCode);
    }

    /** The login screen's result; false when it is not the one this session waits for. */
    boolean onActivityResult(int requestCode, int resultCode)
    {
        if (mPending == null || requestCode != mPending.mRequestCode)
            return false;
        List<String> asked = mPending.mPermissions;
        mPending = null;
        boolean granted = resultCode == Activity.RESULT_OK && FacebookServer.isLoggedIn();
        if (granted)
        {
            // This grants exactly the permissions asked, added to those already held, whereas the
            // SDK takes them from the token the login returns.
            for (String p : asked)
                if (!mPermissions.contains(p))
                    mPermissions.add(p);
            setState(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        }
        else
        {
            FacebookException refused = new FacebookOperationCanceledException("login cancelled");
            setState(isOpened() ? mState : SessionState.CLOSED_LOGIN_FAILED, refused);
        }
        return true;
    }

    public void closeAndClearTokenInformation()
    {
        mPermissions.clear();
        setState(SessionState.CLOSED, null);
    }

    private void setState(final SessionState state, final Exception exception)
    {
        mState = state;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
        {
            mMain.post(new Runnable()
            {
                public void run() { callback.call(Session.this, state, exception); }
            });
        }
    }
}
