/*
 * Holds app-wide constants: the log tag used by Analytics and ExpDownloaderService, the license
 * key, feature switches and expansion-file settings.
 */
package com.BelvoNix.CarToons.gp;

public class Properties
{
    public static final String LOG_TAG          = "CarToons";
    
    /**
     * Kept private and exposed only through getPublicKey, which ExpDownloaderService returns to
     * the downloader library.
     */
    private static final String PKEY            = "YOUR_LICENSE_PUBLIC_KEY";
    
    public static final boolean useSocialFB     = false;
    public static final boolean useSocialGP     = true;
    
    public static final int fb_IconSize         = 64;
    
    public static final String sFlurryApi_Key   = "YOUR_FLURRY_API_KEY";
    public static final String sUpsightApp_ID   = "YOUR_UPSIGHT_APP_ID";
    public static final String sUpsightSecret   = "YOUR_UPSIGHT_SECRET";
    
    public static final boolean verifyPurchase   = true;
    private static final boolean debugPurchases  = true;
    
    public static final boolean verifyShowInfo  = false;
        
    public static final String verifyOnServer   = null;
    
    public static final boolean forceDownloadAPK= true;
    public static final int  expAPK_Vers        = 20;
    public static final long expAPK_Size        = 27598028L;
    
    public static final boolean useAnalytics    = false;
    public static final boolean useFlurry       = false;
    public static final boolean useUpsight      = false;
    
    public static final String USER_PREFERENCES = "user_preferences";
    
    public static String getPublicKey()
    {
        return PKEY;
    }
}
