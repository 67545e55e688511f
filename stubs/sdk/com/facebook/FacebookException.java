// Stand-in for the Facebook SDK 3 (served, but a client of Facebook's servers).
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message) { super(message); }
}
