// Stand-in for the PlayHaven (Upsight) SDK (not served).
package com.playhaven.android;

public class PlayHavenException extends Exception
{
    public PlayHavenException(String message) { super(message); }
}
