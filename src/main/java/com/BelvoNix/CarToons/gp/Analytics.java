/*
 * Bridges the placement library's listener callbacks and activity results to the native layer.
 * showPlacement and readBadgeInfo report a failure code to native straight away. Placements built
 * as ManagedPlacement register the Analytics instance as their listener. Each load, failure or
 * dismissal is first passed to any listener the caller set, then reported to native through
 * placementResult on the UI thread. A preloaded placement opens a full-screen activity, and
 * onActivityResult turns its dismissal data into native purchase and reward calls.
 */
package com.BelvoNix.CarToons.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import java.util.ArrayList;
import java.util.Map;

public class Analytics implements PlacementListener 
{
    /**
     * Set by the most recent constructor and read by the ManagedPlacement constructors, so an
     * Analytics must exist before any ManagedPlacement is built or those placements get a null
     * listener.
     */
    private static Analytics mInstance;
    /**
     * Overwritten with each purchase parsed in onActivityResult, so after a multi-item result it
     * holds the last one.
     */
    private Purchase mPromoted;
    
    private Activity mActivity;    
    /**
     * Request code that links the startActivityForResult call in contentLoaded to the check in
     * onActivityResult.
     */
    private static final int RC_INTENT_PLACEMENT = 6001;

    /**
     * savedInstanceState is not read; constructing a second instance replaces mInstance for
     * placements created afterwards.
     */
    public Analytics(Activity act, Bundle savedInstanceState)
    {
        mInstance = this;
        mActivity = act;
    }
    
    public void flurrySetUserID(final String sID) 
    {
        
    }
    public void flurryLogSimpleEvent(final String sEvent) 
    {
       
    }
    public void flurryLogEventParams(final String sEvent,final Map<String,String> paramsAsMap)     
    {
        
    }
    public void flurryLogEventParams(final String sEvent,final String []paramsAsLst)     
    {
        
    }
    
    public void onStart()
    {
    }    
    public void onResume()
    {
    }
    public void onPause()
    {
    }
    public void onStop()
    {
    }
    
    public void onDestroy()
    {
    }

    /**
     * sPlacement and bPreload are ignored, and the result is sent synchronously on the calling
     * thread rather than posted to the UI thread as the listener callbacks do.
     */
    public void showPlacement(String sPlacement, boolean bPreload, int nCallbackID)
    {
        // placements are disabled, report failure right away
        placementResult(nCallbackID, -1);
    }
    
    public void readBadgeInfo(String sPlacement, int nCallbackID)
    {  
        // Same immediate failure code as showPlacement.
        badgeinfoResult(nCallbackID, -1);
    }
    
    
    @Override
    public void contentLoaded(Placement placement) 
    {
        // The cast requires every placement reaching this listener to be a ManagedPlacement,
        // otherwise a ClassCastException is thrown.
        final ManagedPlacement cont = (ManagedPlacement) placement;
        // A caller-set listener takes over completely here; the full-screen view opens only when
        // there is none and preload was called.
        if(cont.internalListener!=null)
        {
            cont.internalListener.contentLoaded(placement);
        }
        else
        if(cont.preloadedContent)
        {
            mActivity.runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    // The FullScreen activity's result returns to onActivityResult under
                    // RC_INTENT_PLACEMENT.
                    mActivity.startActivityForResult(FullScreen.createIntent(mActivity, cont), RC_INTENT_PLACEMENT);
                }
            });              
        }
    }

    @Override
    public void contentFailed(Placement placement, PlayHavenException e) 
    {
        final ManagedPlacement cont = (ManagedPlacement) placement;
        // Copied into a final local so the posted Runnable can capture it.
        final int nativeCallbackID  = cont.nativeCallbackID;

        // Unlike contentLoaded, the internal listener does not replace the native report; both
        // happen.
        if(cont.internalListener!=null)
        {
            cont.internalListener.contentFailed(placement, e);
        }
                 
        mActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                placementResult(nativeCallbackID, -1); 
            }
        });
    }

    @Override
    public void contentDismissed(Placement placement, final PlayHavenView.DismissType type, final Bundle data) 
    {
        final ManagedPlacement cont = (ManagedPlacement) placement;
        final int nativeCallbackID  = cont.nativeCallbackID;
        
        if(cont.internalListener!=null)
        {
            cont.internalListener.contentDismissed(placement, type, data);
        }
        
        mActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                // A dismissal always reports 0, whatever the DismissType; failures report -1.
                placementResult(nativeCallbackID, 0); 
            }
        });
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with another request code, a null intent or no "data" bundle are ignored.
        if (requestCode == RC_INTENT_PLACEMENT && data != null) 
        {
            Bundle bundle = data.getBundleExtra("data");
            if(bundle==null)
            {
                return;
            }
            // The dismiss type comes from the intent itself, while purchases and rewards come from
            // the nested bundle.
            PlayHavenView.DismissType type = (PlayHavenView.DismissType) data.getSerializableExtra("dismissType");                    

            Log.i(Properties.LOG_TAG, "on upsight result: "+type);
            if (type == PlayHavenView.DismissType.Purchase) 
            {
                ArrayList<Purchase> purchases = bundle.getParcelableArrayList("data.purchase");
                for (Purchase purchase : purchases) 
                {
                    Log.d(Properties.LOG_TAG, "upsight purchase: " + purchase.getTitle());
                    // title format is "<purchase id>=<value>"
                    String title  = purchase.getTitle();
                    // Only the text before the first '=' is used, trimmed, so a title " gold = 3"
                    // yields the tag "gold"; titles without '=' are logged and skipped.
                    int nPos_Eq = title.indexOf('=');
                    if(nPos_Eq==-1)
                    {
                        Log.e(Properties.LOG_TAG, "upsight wrond purchase format: "+title);
                        continue;
                    }
                    String tag  = title.substring(0, nPos_Eq).trim();

                    Log.d(Properties.LOG_TAG, "upsight will initiate purchase: " + tag);
                    mPromoted = purchase;
                    // Each well-formed purchase triggers its own native purchase request, in list
                    // order.
                    initiatePurchase(tag);
                }
                
            } 
            if (type == PlayHavenView.DismissType.Reward) 
            {
                ArrayList<Reward> rewards = bundle.getParcelableArrayList("data.reward");
                for (Reward reward : rewards) 
                {
                    Log.d(Properties.LOG_TAG, "upsight reward: " + reward.getTag() + " x " + reward.getQuantity().intValue());
                    // Each reward is sent with its tag and its quantity converted to int.
                    acquiredSimpleReward(reward.getTag(), reward.getQuantity().intValue());
                }
            } 
            if (type == PlayHavenView.DismissType.OptIn) 
            {
                
            }        
        }
    }
    
    // Analytics static methods
    public enum PurchaseResult
    {
        Purchased,
        Cancelled,
        Error
    }
    
    public static void trackPurchase(String purchaseID, double price, PurchaseResult result) 
    {
        if(mInstance == null) return;
    }
    
    // callbacks for native
    private static native void placementResult(int nCallbackID, int nResult);
    private static native void badgeinfoResult(int nCallbackID, int nResult);
    private static native void initiatePurchase(String sPurchase);
    private static native void acquiredRewardsArray(String sReward);
    private static native void acquiredSimpleReward(String sReward, int nAmount);
    
    /**
     * Placement subclass that always keeps Analytics as the library-level listener, stores a
     * caller's listener separately, and carries the native callback ID and preload flag through
     * parcelling.
     */
    public static class ManagedPlacement extends Placement
    {
        public int                nativeCallbackID;
        public PlacementListener  internalListener;
        public boolean            preloadedContent;
        
        public ManagedPlacement(String tag, int nCallbackID) 
        {
            super(tag);
            nativeCallbackID = nCallbackID;
            preloadedContent = false;
            // Calls the superclass method directly, bypassing the override below, so Analytics
            // receives the callbacks.
            super.setListener(mInstance);
        }
        public ManagedPlacement(Parcel data)
        {
            // Reads in the same order writeToParcel writes: superclass state, then the callback
            // ID, then the preload byte.
            super(data);
            nativeCallbackID = data.readInt();
            preloadedContent = data.readByte()!=0;
            super.setListener(mInstance);
        }
        
        @Override
        public void setListener(PlacementListener listener)
        {
            // Stores the listener instead of replacing Analytics, which then forwards callbacks to
            // it.
            internalListener = listener;
        }
        @Override
        public void preload(Context context)
        {
            // Set before delegating so the flag is already true when contentLoaded checks it.
            preloadedContent=true;
            super.preload(context);
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) 
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(nativeCallbackID);
            // Written as a byte because the parcel constructor reads a byte and treats any nonzero
            // value as true.
            dest.writeByte(( byte ) (preloadedContent ? 1 : 0));
        }
        
        /**
         * Lets Android rebuild a ManagedPlacement from a Parcel through the parcel constructor,
         * which also re-registers mInstance as listener.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
        {
            public ManagedPlacement createFromParcel( Parcel in ) 
            {
                return new ManagedPlacement(in);
            }

            public ManagedPlacement[] newArray( int size ) 
            {
                return new ManagedPlacement[size];
            }
        };                
    }    

}
