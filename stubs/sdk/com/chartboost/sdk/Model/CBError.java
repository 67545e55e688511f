// Stand-in for the Chartboost SDK (not served): why an ad could not be had.
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
        NO_AD_FOUND
    }
}
