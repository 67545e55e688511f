// Stand-in for the advertising ID client of Google Play services (not available here): there is no
// ID unless a test's own call sets one.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient
{
    private static String sId;

    /** Test's call: the ID that the device has, or null for none. */
    public static void setAdvertisingId(String id) { sId = id; }

    public static Info getAdvertisingIdInfo(Context context) throws IOException
    {
        if (sId == null)
            throw new IOException("advertising ID not available");
        return new Info(sId);
    }

    public static class Info
    {
        private final String mId;

        Info(String id) { mId = id; }

        public String getId() { return mId; }
    }
}
