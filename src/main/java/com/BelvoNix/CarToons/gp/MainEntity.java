/*
 * Hosts the game's native engine inside one Android activity and connects it to storage, billing,
 * ads and the system UI. onCreate looks for the expansion OBB file, either packed in the APK
 * assets or in shared storage, and then shows a download screen or goes straight to startMainLoop.
 * startMainLoop initialises the native side and adds the MainWindow view, while the ad networks
 * are set up on both paths. Lifecycle callbacks forward to the engine and to helper objects only
 * when they exist, because mWindow and the helpers stay null until the main loop starts. Public
 * methods start purchases, ads and links and report outcomes back through static native callbacks
 * such as adFinished and purchaseFinished.
 */
package com.BelvoNix.CarToons.gp;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.BelvoNix.billing.IabHelper;
import com.BelvoNix.billing.IabResult;
import com.BelvoNix.billing.Inventory;
import com.BelvoNix.billing.Purchase;
import com.BelvoNix.billing.SkuDetails;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mWindow doubles as the marker that the engine has started: focus, resume and pause reach native
 * code only once it is set.
 */
public class MainEntity extends Activity
{
  /**
   * Static so isActivityRunning can be read without an instance; true between onResume and
   * onPause.
   */
  static boolean bActive = false;

  /**
   * Loads the engine library when the class is first used, before any of the native methods below
   * can be called.
   */
  static 
  {
    System.loadLibrary("engine");
  }
  
  /**
   * Keys in the user_preferences file: the first holds the generated device id, the second a JSON
   * array of recent order ids used to reject repeated consumes.
   */
  private static final String PREF_DEVICE_ID = "PREF_UNIQUE_ID";
  private static final String PREF_ORDERS_ID = "PREF_ORDERS_ID";
  /**
   * Cached for the life of the process once getDeviceID builds it, and already carrying the -g_
   * prefix.
   */
  private static String deviceID = null;
  
  MainWindow mWindow;
  AbsoluteLayout mLayout;
  AssetManager mAssets;
  Scheduler mScheduler;
  IabHelper mMarket;
  SocialAgentFB mSocialFB;
  SocialAgentGP mSocialGP;
  Analytics mAnalytics;
  BackupManager mBackup;
  IMInterstitial interstitial;
  final VunglePub vunglePub = VunglePub.getInstance();
  /**
   * Non-null only while the download screen is in use; its completion runnable clears it, so
   * onStart and onStop stop forwarding to it.
   */
  ExpDownloaderService.DownloaderLayout mLoader;
  /**
   * Expansion file location handed to initAssets: the bare asset name when it is packed in the
   * APK, or the file name behind a %EXT_OBB%/ prefix when it lives in shared storage.
   */
  String mExtOBB;
  
  /**
   * Three interstitial slots, each with its own unit id, chosen by openAdMob's index 1 to 3.
   */
  private InterstitialAd admob_interstitial1;
  private InterstitialAd admob_interstitial2;
  private InterstitialAd admob_interstitial3;
  
  /**
   * Implemented in the engine library; startMainLoop calls initSystem, initAssets and initFolder
   * in that order, before the window exists.
   */
  private native static void initAssets(AssetManager assets, String filePath);
  private native static void initSystem(Object activity, String deviceVersion);
  private native static void initFolder(String word, String documents, String library);

  /**
   * adFinished receives a fixed code per ad callback, and the other two mirror focus and
   * resume/pause.
   */
  private native static void nativeSetActive(boolean act);
  private native static void nativeGainFocus(boolean gained);
  private native static void adFinished(int adType);
  
  /**
   * purchaseFinished gets 1 for a completed purchase, 0 for a cancel and -1 for any error;
   * purchaseRestored is called once per owned SKU and then with null.
   */
  private native static void purchaseFinished(int result);
  private native static void purchaseRestored(String sku);
  private native static void queryProductInfo(SkuDetails details);
  
  /**
   * Returns true when the expansion file is packed in the APK assets, or when it exists in shared
   * storage with exactly Properties.expAPK_Size bytes; a file of any other size counts as missing.
   * The name follows main.<expAPK_Vers>.<package>.obb, so version 3 of package a.b gives
   * main.3.a.b.obb.
   */
  protected boolean readyToLaunch()
  {
    boolean result = true;
    String expFile = "main." + Properties.expAPK_Vers + "." + getPackageName() + ".obb";
    
    try
    {
      // openFd throws when the asset is absent, which sends control to the shared storage check.
      AssetFileDescriptor fd = getAssets().openFd(expFile);
      fd.close();
      Log.i("CarToons", "check expansion file in apk : true");
      mExtOBB = expFile;
    }
    catch (Exception e1)
    {
      Log.i("CarToons", "check expansion file in apk : false");
      String expPath = File.separator + "Android" + File.separator + "obb" + File.separator;
      String obbPath = Environment.getExternalStorageDirectory().toString() + expPath + getPackageName();
  
      File file = new File(obbPath + File.separator + expFile);
      // Set even when the file is missing, so a main loop started after the download still points
      // at the stored copy.
      mExtOBB = "%EXT_OBB%/" + expFile;
      
      result = file.exists() && (file.length() == Properties.expAPK_Size);
      
      Log.i("CarToons", "check expansion file " + expFile + " with size " + Properties.expAPK_Size + " : " + result);
      Log.i("CarToons", "full path: " + file.toString());
    }
    
    return result;
  }
  
  /**
   * Returns true only when the download screen has been shown and will start the main loop itself.
   * Returns false when the downloader reports nothing to download, leaving onCreate to start the
   * main loop at once. A NameNotFoundException is only logged, and the download screen is still
   * shown.
   */
  protected boolean startDownload()
  {
    Log.i("CarToons", "starting download");
    
    boolean result = false;
    
    try 
    {
      Intent launchIntent = MainEntity.this.getIntent();
      // The notification reopens this same activity with the launch intent's action and
      // categories, so tapping the download notification returns here.
      Intent intentToLaunchThisActivityFromNotification = new Intent(this,
          this.getClass());
      intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);

      intentToLaunchThisActivityFromNotification.setAction(launchIntent
          .getAction());

      if (launchIntent.getCategories() != null) {
        for (String category : launchIntent.getCategories()) {
          intentToLaunchThisActivityFromNotification.addCategory(category);
        }
      }

      // Build PendingIntent used to open this activity from
      // Notification
      PendingIntent pendingIntent = PendingIntent.getActivity(
          MainEntity.this, 0, intentToLaunchThisActivityFromNotification,
          PendingIntent.FLAG_UPDATE_CURRENT);
      // Request to start the download
      int startResult = DownloaderClientMarshaller
          .startDownloadServiceIfRequired(this, pendingIntent,
              ExpDownloaderService.class);

      if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
      {
        Log.i("CarToons", "no download required");
        return result;
      }

    } 
    catch (PackageManager.NameNotFoundException e) 
    {
      e.printStackTrace();
    }
   
    Log.i("CarToons", "initializing download ui");
    setContentView(R.layout.download);
    
    // The completion runnable runs when the download ends: it clears mLoader first so lifecycle
    // calls stop reaching the download screen, then starts the main loop without saved state.
    mLoader = (ExpDownloaderService.DownloaderLayout) findViewById(R.id.downloader_layout);
    mLoader.setCompletion(new Runnable()
    {
        @Override
        public void run()
        {
          mLoader = null;
          startMainLoop(null);
        }
    });
    
    result = true;
    
    return result;
  }
  
  /**
   * Native system info, assets and folder paths are set first, then billing, analytics and social
   * helpers, and last the MainWindow view. Once mWindow is set, the lifecycle methods begin
   * forwarding to the engine.
   */
  protected void startMainLoop(Bundle savedInstanceState)
  {
    Log.i("CarToons", "starting activity - debug mode: false");
    
    initSystem(this, android.os.Build.VERSION.RELEASE);
    
    mAssets = getAssets();
    initAssets(mAssets, mExtOBB);
    
    // An empty string is passed when a directory is unavailable, for example when
    // getExternalFilesDir returns null because shared storage is not mounted.
    String sInternal = "";
    File intRef = this.getApplicationContext().getFilesDir();
    if(intRef != null)
      sInternal = intRef.toString();
    
    String sExternal = "";
      File extRef = this.getApplicationContext().getExternalFilesDir(null);
    if(extRef != null)
      sExternal = extRef.toString();
    
    // Same obb/<package> directory that readyToLaunch checks.
    String expPath = File.separator + "Android" + File.separator + "obb" + File.separator;
    String sStoreOBB = Environment.getExternalStorageDirectory().toString() + expPath + getPackageName();
    
    initFolder(sInternal, sExternal, sStoreOBB);
    

    try 
    {
      // Any exception from building or starting the helper leaves mMarket null, which
      // onActivityResult and onDestroy check for. Setup finishes asynchronously and its result is
      // only logged.
      mMarket = new IabHelper(this, Properties.getPublicKey());
      
      mMarket.enableDebugLogging(false, "CarToons");
      mMarket.enableVerify(true);
        
      mMarket.startSetup(new IabHelper.OnIabSetupFinishedListener() 
      {
        public void onIabSetupFinished(IabResult result) 
        {
          if (!result.isSuccess()) 
          {
            Log.d("CarToons", "billing setup failed: " + result);
          } 
          else 
          {
            Log.d("CarToons", "billing setup OK");
          }
        }
      });
    } 
    catch(Exception e1) 
    {
      Log.d("CarToons", "billing setup failed");
      mMarket = null;
    }
    
    mAnalytics = new Analytics(this, savedInstanceState);
    // The social agents exist only when enabled in Properties, so every use of them elsewhere
    // checks for null.
    if (Properties.useSocialFB)
      mSocialFB = new SocialAgentFB(this, savedInstanceState);
    if (Properties.useSocialGP)
      mSocialGP = new SocialAgentGP(this, savedInstanceState);
    
    // Setting this layout as the content view also replaces the download screen when the loop
    // starts from the download path.
    mLayout = new AbsoluteLayout(this);
    setContentView(mLayout);
    SetImmersive();
    
    mWindow = new MainWindow(this);
    mWindow.setFocusable(true);
    mWindow.setFocusableInTouchMode(true);
    // Keeps the EGL context across pause so GL resources need not be rebuilt on resume.
    mWindow.setPreserveEGLContextOnPause(true);
    mLayout.addView(mWindow);    
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    Log.i("CarToons", "onCreate at SDK version " + android.os.Build.VERSION.RELEASE);
    super.onCreate(savedInstanceState);
    
    // Backup and scheduler are created before either launch path, because getDeviceID and
    // onDestroy use them.
    mBackup = new BackupManager(this);
    mScheduler = new Scheduler(this, true);
    
    // When the expansion file is missing or the wrong size and a download has started, the main
    // loop waits for it, while the ad network setup below runs on both paths. When no download is
    // required, the main loop starts even though readyToLaunch returned false.
    if (!readyToLaunch() && startDownload()) 
    {
      // The download screen's completion runnable calls startMainLoop(null).
    }
    else
    {
      startMainLoop(savedInstanceState);
    }
    
    // Ad SDKs are configured here on both paths, even while the download screen is still up.
    Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
    Chartboost.onCreate(this);
    Chartboost.setDelegate(chartboost_delegate);
    
    vunglePub.init(this, "YOUR_VUNGLE_APP_ID" );
    
    InMobi.initialize(this, "YOUR_INMOBI_PROPERTY_ID");
    interstitial = new IMInterstitial(this, "YOUR_INMOBI_PROPERTY_ID");
    // The InMobi ad is shown as soon as it loads; openInMobi only requests the load.
    interstitial.setIMInterstitialListener(new IMInterstitialListener()
    {
      @Override
      public void onShowInterstitialScreen(IMInterstitial ad)
      {
      }
    
      @Override
      public void onLeaveApplication(IMInterstitial ad)
      {
      }
    
      @Override
      public void onDismissInterstitialScreen(IMInterstitial ad)
      {
      }
    
      @Override
      public void onInterstitialLoaded(IMInterstitial ad)
      {
        // Shows only when the ad reports READY, so a load callback in any other state does
        // nothing.
        if(interstitial.getState() == IMInterstitial.State.READY) 
        {
          interstitial.show();
        }
      }
      
      @Override
      public void onInterstitialInteraction(IMInterstitial arg0, Map<String, String> arg1)
      { 
        
      }
      
      @Override
      public void onInterstitialFailed(IMInterstitial ad, IMErrorCode errorCode)
      {
        Log.i("CarToons", "InMobi Failed " + errorCode);
      }
    });
    
    AdColony.configure( this, "version:1.0,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID" );
    
    Log.i("CarToons", "AdMob requests preloading");
    // Units are created once here; openAdMob only loads one, and the shared listener shows it when
    // it arrives.
    admob_interstitial1 = new InterstitialAd(this);
    admob_interstitial1.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID_1");
    admob_interstitial2 = new InterstitialAd(this);
    admob_interstitial2.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2");
    admob_interstitial3 = new InterstitialAd(this);
    admob_interstitial3.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID_3");
    
    // Create affs callback
    
    SetAdMobListeners(admob_interstitial1);
    SetAdMobListeners(admob_interstitial2);
    SetAdMobListeners(admob_interstitial3);

    // On API 19 and later the immersive flags are reapplied whenever system UI visibility changes,
    // for example after the user swipes the bars back in.
    if(android.os.Build.VERSION.SDK_INT > 18)
    {
      final View decorView = getWindow().getDecorView();
      decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
        public void onSystemUiVisibilityChange(int visibility) 
        {
          SetImmersive();
        }
      });
    }
  }
  
/**
 * Gives each slot the same listener: a loaded ad is shown on the UI thread and the engine gets
 * code 12, while a failed load is logged with its reason and the engine gets code 10.
 */
private void SetAdMobListeners(final InterstitialAd admob)
{
  admob.setAdListener(new AdListener()
  {
    @Override
    public void onAdLoaded()
    {
      Log.d("CarToons", "onAdLoaded");
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          Log.i("CarToons", "AdMob");
          if (admob.isLoaded())
          {
            admob.show();
          }
          else
          {
            Log.i("CarToons", "AdMob don't loaded");
          }
        }
      });

      // Called right after the show is posted, not when the ad is closed.
      adFinished(12);
    }
    
    @Override
    public void onAdFailedToLoad(int errorCode)
    {
      String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
      Log.d("CarToons", message);
      adFinished(10);
    }
  });
  
}


/**
 * Maps an AdMob error code to a log label; any code outside the four listed gives an empty string.
 */
private String getErrorReason(int errorCode)
{
  Log.d("CarToons", "AdMob error code:" + errorCode);
  String errorReason = "";
  switch(errorCode)
  {
    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
      errorReason = "Internal error";
      break;
    case AdRequest.ERROR_CODE_INVALID_REQUEST:
      errorReason = "Invalid request";
      break;
    case AdRequest.ERROR_CODE_NETWORK_ERROR:
      errorReason = "Network Error";
      break;
    case AdRequest.ERROR_CODE_NO_FILL:
      errorReason = "No fill";
      break;
  }
  
  return errorReason;
}


/**
 * Every interstitial and more-apps close, dismiss or load failure sends code 12. Rewarded video
 * failure, dismiss and close send 0, and a completed rewarded video sends 2.
 */
private ChartboostDelegate chartboost_delegate = new ChartboostDelegate()
{
  @Override
  public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
  {
    adFinished(12);

    Log.i("CarToons", "DID FAIL TO LOAD INTERSTITIAL '"
      + (location == null ? "null" : location)
      + "' Error: " + error.name());
  }

  @Override
  public void didDismissInterstitial(String location)
  {
    adFinished(12);

    Log.i("CarToons", "DID DISMISS INTERSTITIAL: "
      + (location == null ? "null" : location));
  }

  @Override
  public void didCloseInterstitial(String location)
  {
    adFinished(12);

    Log.i("CarToons", "DID CLOSE INTERSTITIAL: "
      + (location == null ? "null" : location));
  }

  @Override
  public void didDismissMoreApps(String location)
  {
    adFinished(12);

    Log.i("CarToons", "DID DISMISS MORE APPS "
      + (location == null ? "null" : location));
  }

  @Override
  public void didCloseMoreApps(String location)
  {
    adFinished(12);

    Log.i("CarToons", "DID CLOSE MORE APPS: "
      + (location == null ? "null" : location));
  }

  @Override
  public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
  {
    adFinished(0);

    Log.i("CarToons", String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
      location == null ? "null" : location, error.name()));
  }

  @Override
  public void didDismissRewardedVideo(String location)
  {
    adFinished(0);

    Log.i("CarToons", String.format("DID DISMISS REWARDED VIDEO '%s'",
      location == null ? "null" : location));
  }

  @Override
  public void didCloseRewardedVideo(String location)
  {
    adFinished(0);

    Log.i("CarToons", String.format("DID CLOSE REWARDED VIDEO '%s'",
      location == null ? "null" : location));
  }

  @Override
  public void didCompleteRewardedVideo(String location, int reward) 
  {
    adFinished(2);

    Log.i("CarToons", String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
      location == null ? "null" : location, reward));
  }
};

  /**
   * Reads the current decor flags and ORs in the fullscreen, hidden-navigation and sticky
   * immersive flags on API 19 and later; on older versions the flags are written back unchanged.
   * Callers reapply it after focus gain, resume, layout setup and visibility changes.
   */
  public void SetImmersive()
  {
    final View decorView = getWindow().getDecorView();
    int uiOptions =  decorView.getSystemUiVisibility();
    int newUiOptions = uiOptions;
    
    if(android.os.Build.VERSION.SDK_INT > 18)
    {
      newUiOptions = newUiOptions 
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    decorView.setSystemUiVisibility(newUiOptions);
  }

  @Override  
  public void onWindowFocusChanged(boolean hasFocus)
  {
    Log.i("CarToons", "onWindowFocusChanged " + hasFocus);
    super.onWindowFocusChanged(hasFocus);
    
    if(hasFocus)
      SetImmersive();
    
    // Focus changes during the download screen do not reach the engine, because mWindow is still
    // null then.
    if(mWindow != null)
      nativeGainFocus(hasFocus);
  }

  @Override
  protected void onStart()
  {
    Log.i("CarToons", "onStart");
    // The download layout is started before super.onStart and stopped in onStop before
    // super.onStop, and only while it is in use.
    if(mLoader != null)
      mLoader.onStart(this);
    
    super.onStart();
    if(mAnalytics != null)
      mAnalytics.onStart();
    if(mSocialFB != null)
      mSocialFB.onStart();
    if(mSocialGP != null)
      mSocialGP.onStart();
    Chartboost.onStart(this);
  }
  
  @Override
  protected void onResume()
  {
    Log.i("CarToons", "onResume");
    super.onResume();
    // Set before the null check, so isActivityRunning reports true even while the download screen
    // is showing.
    bActive = true;
    
    if(mWindow != null)
    {
      // Window resume and the engine's active flag are paired here and undone in the same order in
      // onPause.
      mWindow.onResume();
      nativeSetActive(true);
    }
    if(mAnalytics != null)
      mAnalytics.onResume();
    if(mSocialFB != null)
      mSocialFB.onResume();
    if(mSocialGP != null)
      mSocialGP.onResume();
    Chartboost.onResume(this);
    vunglePub.onResume();
    
    AdColony.resume(this);
    SetImmersive();
  }
  
  @Override
  protected void onPause()
  {
    Log.i("CarToons", "onPause");
    super.onPause();
    bActive = false;
    
    if(mWindow != null)
    {
      mWindow.onPause();
      nativeSetActive(false);
    }
    if(mAnalytics != null)
      mAnalytics.onPause();
    if(mSocialFB != null)
      mSocialFB.onPause();
    if(mSocialGP != null)
      mSocialGP.onPause();
    Chartboost.onPause(this);
    vunglePub.onPause();
    AdColony.pause();
  }
  
  @Override
  protected void onStop()
  {
    Log.i("CarToons", "onStop");
    if(mLoader != null)
      mLoader.onStop(this);
    
    // The window is stopped before the base activity's own stop handling.
    if(mWindow != null)
      mWindow.stopActivity();
    
    super.onStop();
    if(mAnalytics != null)
      mAnalytics.onStop();
    if(mSocialFB != null)
      mSocialFB.onStop();
    if(mSocialGP != null)
      mSocialGP.onStop();
    Chartboost.onStop(this);
  }

  @Override
  public void onDestroy()
  {
    Log.i("CarToons", "onDestroy");
    // Pending notifications are dropped and the billing helper released before the base teardown.
    if(mScheduler != null)
      mScheduler.discardNotificationsOnDestroy();
    
    if(mMarket != null)
      mMarket.dispose();
    
    super.onDestroy();
    if(mAnalytics != null)
      mAnalytics.onDestroy();
    if(mSocialFB != null)
      mSocialFB.onDestroy();
    if(mSocialGP != null)
      mSocialGP.onDestroy();
    
    Chartboost.onDestroy(this);
  }
  
  @Override
  public void onBackPressed()
  {
    // Chartboost returns true when it used the press itself, for example to close an ad on screen;
    // only otherwise does the activity handle back.
    if (!Chartboost.onBackPressed()) 
      super.onBackPressed();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Only the social agents keep extra state in the bundle, and each is skipped when not created.
    if(mSocialFB != null)
      mSocialFB.onSaveInstanceState(outState);
    if(mSocialGP != null)
      mSocialGP.onSaveInstanceState(outState);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    Log.d("CarToons", "on activity result: " + requestCode + " " + resultCode);
    
    // The billing helper gets the first look, since the purchase flow uses request code 10001.
    // When it handles the result, the base class, analytics and social helpers never see it.
    if (mMarket == null || !mMarket.handleActivityResult(requestCode, resultCode, data)) 
    {
      super.onActivityResult(requestCode, resultCode, data);
      if(mAnalytics != null)
        mAnalytics.onActivityResult(requestCode, resultCode, data);
      if(mSocialFB != null)
        mSocialFB.onActivityResult(requestCode, resultCode, data);
      if(mSocialGP != null)
        mSocialGP.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  static public boolean isActivityRunning() 
  {
    return bActive;
  }

  /**
   * Returns true when orderID is in the stored JSON array. A null id gives false, and so does a
   * missing key, which is read as an empty array, or a parse failure.
   */
  private boolean hasStoredTransactionID(String orderID)
  {
    boolean result = false;
    if(orderID != null)
    {
      try
      {
        SharedPreferences prefs = getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
        JSONArray array = new JSONArray(prefs.getString(PREF_ORDERS_ID, "[]"));
        
        for(int i = 0; i < array.length(); i++)
        {
          if(array.getString(i).equals(orderID))
          {
            result = true;
            break;
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * Appends orderID to the stored array, first dropping the oldest entry when more than five are
   * stored, so at most six are kept. For example, six ids a..f plus g becomes b..g, while five ids
   * plus one becomes six.
   */
  private void writeLastTransactionID(String orderID)
  {
    if(orderID != null)
    {
      try
      {
        SharedPreferences prefs = getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
        JSONArray array = new JSONArray(prefs.getString(PREF_ORDERS_ID, "[]"));
        
        if(array.length() > 5)
        {
          JSONArray subarray = new JSONArray();
          for(int i = 1; i < array.length(); i++)
            subarray.put(array.get(i));
          
          array = subarray;
        }
        
        array.put(orderID);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_ORDERS_ID, array.toString());
        editor.commit();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Queries the inventory on the UI thread, then consumes the owned purchase for purchaseID. It
   * reports 1 only when the consume succeeds and its order id is not already stored. A failed
   * query, a failed consume or a known order id each report -1.
   */
  private void consumePurchased(final String purchaseID, final double revenue)
  {
    Log.i("CarToons", "purchase want consume: " + purchaseID);
    
    IabHelper.OnConsumeFinishedListener finishConsume = new IabHelper.OnConsumeFinishedListener()
    {
      public void onConsumeFinished(Purchase purchase, IabResult result)
      {
        Log.i("CarToons", "purchase consume result: " + result.getResponse());
        if (!result.isSuccess())
        {
          Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
          purchaseFinished(-1);
        }
        else if (hasStoredTransactionID(purchase.getOrderId()))
        {
          Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
          purchaseFinished(-1);
        }
        else
        {
          Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Purchased);
          purchaseFinished(1);
          // The order id is stored after success is reported, so a later consume returning the
          // same order id is reported as an error.
          writeLastTransactionID(purchase.getOrderId());
        }
      }
    };
    
    IabHelper.QueryInventoryFinishedListener queryInventory = new IabHelper.QueryInventoryFinishedListener()
    {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory)
      {
        Log.i("CarToons", "purchase query interface result: " + result.getResponse());
        if (result.isSuccess())
        {
          MainEntity.this.mMarket.consumeAsync(inventory.getPurchase(purchaseID), finishConsume);
        }
        else
        {
          Analytics.trackPurchase(purchaseID, revenue, Analytics.PurchaseResult.Error);
          purchaseFinished(-1);
        }
      }
    };
    
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        MainEntity.this.mMarket.queryInventoryAsync(queryInventory);
      }
    });

  }
  
  /**
   * Starts the store purchase flow with request code 10001 and the device id as payload. The
   * listener reports cancels as 0. Purchased or already-owned items are optionally verified on a
   * server, then either consumed or reported as 1, and anything else gives -1. An
   * IllegalStateException from the launch shows a retry toast and reports -1.
   */
  public void launchPurchase(String purchaseID, final boolean consume, final double revenue)
  {
    Log.i("CarToons", "purchase launch: " + purchaseID + " want consume: " + consume);
    
    final String purchaseID_capture = purchaseID; 
    IabHelper.OnIabPurchaseFinishedListener finishListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
      public void onIabPurchaseFinished(IabResult result, Purchase purchase)
      {
        int res = result.getResponse();
        Log.i("CarToons", "purchase finifhed with result: " + res);
        
        // 1 and -1005: purchase cancelled by the user
        if (res == 1 || res == -1005)
        {
          Analytics.trackPurchase(purchaseID_capture, revenue, Analytics.PurchaseResult.Cancelled);
          purchaseFinished(0);
        }
        else
        {
          // 0: purchased, 7: item already owned
          boolean purchaseValid = (res == 0 || res == 7);
          
          if(purchaseValid)
          {      
            // With a verify URL set, the receipt and signature are posted as JSON. The outcome is
            // acted on only in onPostExecute, after this listener has returned.
            if(Properties.verifyOnServer != null)
            {
              String jsonParams = null;
              try
              {
                jsonParams = new JSONObject()
                .put("game", getPackageName())
                .put("store", "google")
                .put("receipt", purchase.getOriginalJson())
                .put("signature", purchase.getSignature())
                .put("action", "receipt.verify")
                .toString();
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              
              final String verifyParams = jsonParams;
              AsyncTask<Void, Void, HttpResponse> loader = new AsyncTask<Void, Void, HttpResponse>()
                  {
                @Override
                public HttpResponse doInBackground(Void... params)
                {
                  // Runs off the UI thread; any exception during the post leaves the response
                  // null.
                  HttpClient httpclient = new DefaultHttpClient();
                  HttpPost httppost = new HttpPost(Properties.verifyOnServer);

                  HttpResponse response = null;
                  try
                  {
                      httppost.setEntity(new StringEntity(verifyParams));
                      response = httpclient.execute(httppost);
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }

                  return response;
                }

                @Override
                protected void onPostExecute(HttpResponse result)
                {
                  boolean responseStatus = false;
                  try
                  {
                    // A null response, an unreadable body or a missing status field all throw
                    // here, leaving responseStatus false, so the purchase is reported as an error.
                    String responseString = EntityUtils.toString(result.getEntity());
                    responseStatus = (new JSONObject(responseString)).getBoolean("status");
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }

                  if (responseStatus)
                  {
                    if(consume)
                      consumePurchased(purchaseID_capture, revenue);
                    else
                    {
                      Analytics.trackPurchase(purchaseID_capture, revenue, Analytics.PurchaseResult.Purchased);
                      purchaseFinished(1);
                    }
                  }
                  else
                  {
                    Analytics.trackPurchase(purchaseID_capture, revenue, Analytics.PurchaseResult.Error);
                    purchaseFinished(-1);
                  }
                }
                  };
                  loader.execute();
            }
            else
            {
              if(consume)
                consumePurchased(purchaseID_capture, revenue);
              else
              {
                Analytics.trackPurchase(purchaseID_capture, revenue, Analytics.PurchaseResult.Purchased);
                purchaseFinished(1);
              }
            }
          }
          else
          {
            Analytics.trackPurchase(purchaseID_capture, revenue, Analytics.PurchaseResult.Error);
            purchaseFinished(-1);
          }
        }
        
        // Runs once per purchase result on every branch, before any server check has finished.
        nativeGainFocus(true);
      }
    };
     
    try
    {
      mMarket.launchPurchaseFlow(this, purchaseID_capture, 10001, finishListener, getDeviceID());
    }
    catch(IllegalStateException e1)
    {
      purchaseIsBusy();
      purchaseFinished(-1);
    }
  }
  
  /**
   * Reports each owned SKU to the engine and then ends with purchaseRestored(null), also when the
   * query fails, so null marks the end of the list.
   */
  public void checkPurchases()
  {
    Log.i("CarToons", "purchase restore");
    
    IabHelper.QueryInventoryFinishedListener queryInventory = new IabHelper.QueryInventoryFinishedListener()
    {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory)
      {
        Log.i("CarToons", "purchase restore result: " + result.getResponse());
        if (result.isSuccess())
        {
          List<String> ownedProducts = inventory.getAllOwnedSkus();
          for(String prodName: ownedProducts)
            purchaseRestored(prodName);
        }
        
        purchaseRestored(null);
      }
    };

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          MainEntity.this.mMarket.queryInventoryAsync(queryInventory);
        }
        catch(IllegalStateException e)
        {
          Log.i("CarToons", "purchase restore illegal state exception");
          // The listener will not run, so the list is ended here.
          purchaseRestored(null);
        }
      }
    });

  }
  /**
   * Posts the retry toast to the UI thread, so it can be called from any thread.
   */
  public void purchaseIsBusy()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Toast.makeText(MainEntity.this, R.string.iab_retry, Toast.LENGTH_SHORT).show();
      }
    });
  }
  
  /**
   * Queries store details for the given SKUs and passes each one found to queryProductInfo.
   * Unknown SKUs, a failed query, a busy helper or a null mMarket report nothing at all.
   */
  public void getProductInfo(final String[] products)
  {
    Log.i("CarToons", "purchase get info");
    
    if(mMarket != null)
    {
      IabHelper.QueryInventoryFinishedListener queryInventory = new IabHelper.QueryInventoryFinishedListener()
      {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
          Log.i("CarToons", "purchase get info result: " + result.getResponse());
          if (result.isSuccess())
          {
            for(String prodName: products)
            {
              SkuDetails prodInfo = inventory.getSkuDetails(prodName);
              if(prodInfo != null)
                queryProductInfo(prodInfo);
            }
          }
        }
      };


      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            MainEntity.this.mMarket.queryInventoryAsync(true, Arrays.asList(products), queryInventory);
          }
          catch(IllegalStateException e)
          {
            Log.i("CarToons", "purchase get info illegal state exception");
          }
        }
      });
    }
  }
  
  /**
   * Builds the id once per process: the stored value first, then the advertising id, then a new
   * random UUID. Only a new UUID is written to preferences, with the backup manager told the data
   * changed, so the advertising id is fetched again in each new process. The result from any
   * source gets the -g_ prefix, so a stored abc becomes -g_abc, and the prefix itself is never
   * stored.
   */
  public String getDeviceID()
  {
    if(deviceID == null)
    {
      SharedPreferences prefs = getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
      deviceID = prefs.getString(PREF_DEVICE_ID, null);
      
      if(deviceID == null)
      {
        try
        {
          deviceID = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
        }
        catch (Exception e)
        {
          Log.e("CarToons", "advertising id - not available");
        }
        // An empty advertising id counts as missing, so a UUID is generated instead.
        if(deviceID != null && deviceID.isEmpty())
          deviceID = null;
      }
      
      if(deviceID == null)
      {
        deviceID = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_DEVICE_ID, deviceID);
        editor.commit();
        mBackup.dataChanged();
      }
      deviceID = "-g_" + deviceID;
    }
    
    return deviceID;
  }
  
  public void playVideo(String video)
  {
    Log.i("CarToons", "video - prepare to play: " + video);
    VideoPlayer.playVideo(this, video);
  }
  
  /**
   * Opens the url with whatever app handles ACTION_VIEW for it.
   */
  public void openMoreGames(String url)
  {
    Log.i("CarToons", "more games - open link: " + url);
    Uri appLink = Uri.parse(url);
    startActivity(new Intent(Intent.ACTION_VIEW, appLink));
  }
  
  public void openChartboost(String location)
  {
    Log.i("CarToons", "chartboost");
    Chartboost.showInterstitial(location);
  }
  
  public void openChartboostRewarded(String location)
  {
    Log.i("CarToons", "chartboost");
    Chartboost.showRewardedVideo(location);
  }
  
  /**
   * Starts the Vungle ad and then sets its listener: a finished ad reports 2 and an unavailable
   * one reports 0.
   */
  public void playVungle()
  {
	  Log.i("CarToons", "vungle");
	  vunglePub.playAd();
	  vunglePub.setEventListeners( new EventListener()
	  {

      @Override
      public void onAdEnd(boolean wasCallToActionClicked)
      {
        adFinished(2);
      }

      @Override
      public void onAdStart()
      {
      }

      @Override
      public void onAdUnavailable(String reason)
      {
        adFinished(0);
      }

      @Override
      public void onAdPlayableChanged(boolean isAdPlayable)
      {
      }

      @Override
      public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
      {
      }
	  }  );
  }
  
  /**
   * Only loads the ad; the listener set in onCreate shows it once it is ready.
   */
  public void openInMobi()
  {
    interstitial.loadInterstitial();
  }
  
  /**
   * Shows a V4VC ad in the configured zone; when the attempt ends, it reports 2 if the ad was
   * shown and 0 otherwise.
   */
  public void playAdColony()
  {
    AdColonyAdListener listener = new AdColonyAdListener() 
    {
      public void onAdColonyAdStarted(AdColonyAd ad) 
      {
      }

      public void onAdColonyAdAttemptFinished(AdColonyAd ad) 
      {
        if ( ad.shown() )
          adFinished(2);
        else
          adFinished(0);
      }
    };

    Log.i("CarToons", "AdColony");
    AdColonyV4VCAd ad = new AdColonyV4VCAd( "YOUR_ADCOLONY_ZONE_ID" ).withListener( listener );
    ad.show();

  }
   
  /**
   * Loads the slot chosen by adIndex on the UI thread, and any index other than 1, 2 or 3 does
   * nothing. Display and the engine callback happen in the listener from SetAdMobListeners.
   */
  public void openAdMob(final int adIndex) 
  {
    Log.i("CarToons", "AdMob start " + adIndex);
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdRequest adRequest = new AdRequest.Builder().build();
        if(adIndex == 1)
        {
           admob_interstitial1.loadAd(adRequest);
        }
        else if (adIndex == 2)
        {
           admob_interstitial2.loadAd(adRequest);
        }
        else if (adIndex == 3)
        {
           admob_interstitial3.loadAd(adRequest);
        }
      }
    });
  }

  public void openAppInStore()
  {
    // The market scheme opens this package's page in the store app.
    Uri appLink = Uri.parse("market://details?id=" + getPackageName());
    startActivity(new Intent(Intent.ACTION_VIEW, appLink));
  }
 
  /**
   * Sends the user to the home screen rather than finishing the activity, which stays in its task.
   */
  public void closeApplication()
  {
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(startMain);
  }

  /**
   * Reads an int flag from user_preferences, 0 when never set; the same file also holds the device
   * id and order list keys.
   */
  public int getMutableFlag(String id)
  {
    SharedPreferences prefs = getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
    return prefs.getInt(id, 0);
  }
  
  /**
   * commit writes synchronously, so the value is stored when this returns.
   */
  public void setMutableFlag(String id, int value)
  {
    SharedPreferences prefs = getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(id, value);
    editor.commit();
  }
  
  /**
   * True when an active network exists and is connected or connecting; with no active network it
   * returns false.
   */
  public boolean CheckInternet() 
  {
    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

    return (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());
  }  
}
