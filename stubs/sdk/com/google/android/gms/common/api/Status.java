// Stand-in for Google Play services (not available here).
package com.google.android.gms.common.api;

public class Status
{
    private final int mCode;

    public Status(int code) { mCode = code; }

    public int getStatusCode() { return mCode; }

    @Override
    public String toString() { return "Status{statusCode=" + mCode + "}"; }
}
