// Stand-in for the AdColony SDK (not served).
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
    static boolean sAdAvailable;

    /** Test's call: whether the next ads asked for can be had. */
    public static void setAdAvailable(boolean available) { sAdAvailable = available; }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) { }
    public static void resume(Activity activity) { }
    public static void pause() { }
}
