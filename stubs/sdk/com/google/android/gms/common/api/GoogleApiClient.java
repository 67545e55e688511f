// Stand-in for Google Play services' client (not available here). A connect ends later on the main
// looper: connected when a test's own call signed a player in (Plus.signIn), else failed with the
// sign-in screen as its resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) { }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            // This keeps only the last callbacks given, while the library's builder registers
            // every one added. The stub's connect calls the callbacks without a null check.
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            mClient.mFailedListener = listener;
            return this;
        }

        /**
         * The API and scope are ignored in this stub.
         */
        public Builder addApi(Api api) { return this; }

        public Builder addScope(Scope scope) { return this; }

        public GoogleApiClient build() { return mClient; }
    }

    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnected;
    private boolean mConnecting;

    public boolean isConnected() { return mConnected; }

    public boolean isConnecting() { return mConnecting; }

    public void connect()
    {
        if (mConnected || mConnecting)
            return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (!mConnecting)
                    return;
                mConnecting = false;
                if (Plus.PeopleApi.getSignedInPlayer() != null)
                {
                    mConnected = true;
                    mCallbacks.onConnected(null);
                }
                else
                {
                    mFailedListener.onConnectionFailed(new ConnectionResult(CommonStatusCodes.SIGN_IN_REQUIRED,
                            new Intent("com.google.android.gms.SIGN_IN")));
                }
            }
        });
    }

    public void disconnect()
    {
        mConnected = false;
        mConnecting = false;
    }

    public void reconnect()
    {
        disconnect();
        connect();
    }
}
