// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): the app id from
// the manifest's meta-data.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utility
{
    public static String getMetadataApplicationId(Context context)
    {
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (ai.metaData == null) ? null : ai.metaData.getString("com.facebook.sdk.ApplicationId");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
