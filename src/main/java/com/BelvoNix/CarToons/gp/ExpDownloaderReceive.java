/*
 * Restarts ExpDownloaderService through the downloader library whenever this receiver gets a
 * broadcast and a download is still required.
 */
package com.BelvoNix.CarToons.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ExpDownloaderReceive extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired( context, intent, ExpDownloaderService.class );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            // A missing package only prints a stack trace; the broadcast is otherwise dropped.
            e.printStackTrace();
        }
    }

}
