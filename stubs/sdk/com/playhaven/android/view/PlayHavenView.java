// Stand-in for the PlayHaven (Upsight) SDK (not served).
package com.playhaven.android.view;

public class PlayHavenView
{
    public enum DismissType { Purchase, Reward, OptIn }
}
