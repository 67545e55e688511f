// Stand-in for the expansion downloader library (not served): the download service. Its licence
// check goes to a stand-in for Google Play's licence server that always refuses, so no download
// ever starts.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service
{
    public abstract String getPublicKey();
    public abstract byte[] getSALT();
    public abstract String getAlarmReceiverClassName();

    private final List<Messenger> mClients = new ArrayList<Messenger>();
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    // A continue request only reruns the refused licence check, so a paused
                    // download turns into STATE_FAILED_UNLICENSED instead of resuming.
                    checkLicense();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    mFlags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    if (msg.replyTo != null)
                    {
                        // Each update request appends its messenger with no check for repeats, so
                        // a client that asks twice gets every later state twice; the library keeps
                        // one client messenger and replaces it.
                        mClients.add(msg.replyTo);
                        send(msg.replyTo, mState);
                    }
                    break;
            }
        }
    });

    /** Stand-in for Google Play's licence server: it refuses every request. */
    static boolean licenseServerAllows(String packageName, String publicKey, byte[] salt)
    {
        return false;
    }

    private void checkLicense()
    {
        if (!licenseServerAllows(getPackageName(), getPublicKey(), getSALT()))
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int state)
    {
        mState = state;
        for (Messenger client : mClients)
            send(client, state);
    }

    private static void send(Messenger client, int state)
    {
        try
        {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    public int getDownloadFlags()
    {
        return mFlags;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        checkLicense();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }
}
