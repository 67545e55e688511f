// Stand-in for Google Play services (not available here): a permission scope a client asks for.
package com.google.android.gms.common.api;

public class Scope
{
    public Scope(String scope) { }
}
