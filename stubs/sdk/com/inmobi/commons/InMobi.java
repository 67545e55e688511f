// Stand-in for the InMobi SDK (not served).
package com.inmobi.commons;

import android.app.Activity;

public class InMobi
{
    public static void initialize(Activity activity, String propertyId) { }
}
