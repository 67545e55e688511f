// Stand-in for the InMobi SDK (not served): why an ad could not be had.
package com.inmobi.monetization;

public enum IMErrorCode
{
    NO_FILL
}
