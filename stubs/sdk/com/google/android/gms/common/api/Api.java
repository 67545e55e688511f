// Stand-in for Google Play services (not available here): an API a client asks for.
package com.google.android.gms.common.api;

public class Api
{
}
