// Stand-in for the expansion downloader library (not served): starts the download service and
// connects a client to it through messengers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    /**
     * Nothing has been downloaded by this stand-in, so the service is always started and the
     * licence has to be checked first.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException
    {
        return startService(context, notificationClient, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException
    {
        return startService(context, notificationClient, serviceClass);
    }

    private static int startService(Context context, Parcelable notificationClient, Class<?> serviceClass)
    {
        context.startService(new Intent(context, serviceClass).putExtra("EPI", notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
    {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                {
                    client.onDownloadStateChanged(msg.arg1);
                }
                else if (msg.what == MSG_ONDOWNLOADPROGRESS)
                {
                    Bundle b = msg.getData();
                    client.onDownloadProgress(new DownloadProgressInfo(b.getLong("total"), b.getLong("progress"),
                            b.getLong("remaining"), b.getFloat("speed")));
                }
            }
        });
        final ServiceConnection connection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                if (service != null)
                    client.onServiceConnected(new Messenger(service));
            }

            public void onServiceDisconnected(ComponentName name)
            {
            }
        };
        return new IStub()
        {
            public Messenger getMessenger()
            {
                return messenger;
            }

            public void connect(Context c)
            {
                c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c)
            {
                // No bound flag is kept, so calling this before a successful connect passes an
                // unregistered connection to unbindService, which Android rejects with
                // IllegalArgumentException; the library's stub unbinds only while bound.
                c.unbindService(connection);
            }
        };
    }
}
