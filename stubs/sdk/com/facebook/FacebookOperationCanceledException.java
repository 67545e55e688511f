// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers): what a cancelled login or dialog gives.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message) { super(message); }
}
