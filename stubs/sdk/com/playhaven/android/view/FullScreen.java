// Stand-in for the PlayHaven (Upsight) SDK (not served): the intent of the full-screen placement.
package com.playhaven.android.view;

import android.content.Context;
import android.content.Intent;

import com.playhaven.android.Placement;

public class FullScreen
{
    public static Intent createIntent(Context context, Placement placement)
    {
        return new Intent("com.playhaven.android.FULL_SCREEN").setPackage(context.getPackageName())
                .putExtra("placement", placement);
    }
}
