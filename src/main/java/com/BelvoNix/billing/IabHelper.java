/*
 * Connects to the Play billing service and runs one billing operation at a time on top of it.
 * startSetup binds the service, and once it connects, a successful isBillingSupported check sets
 * mSetupDone. Each operation first calls startAsync, which needs mSetupDone and claims
 * mAsyncOperation. endAsync releases that claim: the worker threads of queryInventoryAsync and
 * consumeAsync call it, and so do the failure path of launchPurchaseFlow and handleActivityResult.
 * Results from worker threads go through mMain. A started purchase stays open in mRequestCode and
 * mPurchaseListener until handleActivityResult receives the matching activity result.
 */
package com.BelvoNix.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3). One asynchronous operation runs at a
 * time; starting another one meanwhile, or any operation before setup succeeded, throws
 * IllegalStateException. Listeners are called on the UI thread, after the operation has ended.
 */
public class IabHelper
{
    /**
     * Zero is the store's success code. getResponseCode also returns it when a bundle carries no
     * code, and IabResult.isSuccess compares against it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    // the helper's own result codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_BILLING_UNAVAILABLE = -1006;

    private static final int API_VERSION = 3;
    /**
     * Every typed call here (isBillingSupported, getBuyIntent, getPurchases, getSkuDetails) passes
     * this type, so only one-time in-app products are handled.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Holds the application context rather than the caller's Activity. dispose sets it to null, so
     * no operation may start after dispose.
     */
    private Context mContext;
    private final String mSignatureBase64;
    /**
     * Handler on the main looper. Worker threads and the failure path of launchPurchaseFlow post
     * listener calls through it, so those listeners run on the UI thread after the posting code
     * has finished.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";
    private boolean mVerify;
    /**
     * Becomes true only when isBillingSupported answers 0. onServiceDisconnected and dispose clear
     * it, and from then on startAsync throws.
     */
    private boolean mSetupDone;
    /**
     * The running operation's description, or null when idle. Only the synchronized startAsync and
     * endAsync change it, because the UI thread and worker threads both reach it.
     */
    private String mAsyncOperation;
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * The request code and listener of the pending purchase. A non-null mPurchaseListener is what
     * lets handleActivityResult claim a result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey)
    {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void enableVerify(boolean verify)
    {
        mVerify = verify;
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
            Log.d(mDebugTag, msg);
    }

    /**
     * mConnection is non-null from the moment binding starts, so a second call throws even before
     * the service connects.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        if (mSetupDone || mConnection != null)
            throw new IllegalStateException("billing: setup already started");

        mConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null)
                {
                    result = new IabResult(IABHELPER_BILLING_UNAVAILABLE, "billing service unavailable");
                }
                else
                {
                    try
                    {
                        // Any code other than 0 is passed to the listener unchanged, and setup
                        // stays undone.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
                        result = new IabResult(response, mSetupDone ? "billing set up" : "billing not supported");
                    }
                    catch (RemoteException e)
                    {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "billing setup: " + e);
                    }
                }
                logDebug("setup: " + result);
                // Every connect path ends here, the failing ones included, so the listener always
                // hears once per successful bind.
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
                mSetupDone = false;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires on recent Android
        // releases.
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
        {
            // Clearing the connection after a refused bind lets startSetup be called again. The
            // listener is then called at once, on the caller's thread.
            mConnection = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "billing service unavailable"));
        }
    }

    /**
     * If a purchase screen is still open, its listener is dropped here, so handleActivityResult
     * will return false for that result.
     */
    public void dispose()
    {
        if (mConnection != null && mContext != null)
            mContext.unbindService(mConnection);
        mConnection = null;
        mService = null;
        mSetupDone = false;
        mPurchaseListener = null;
        mContext = null;
    }

    /**
     * Both checks throw before anything is claimed. For example, a purchase started while a query
     * runs throws "billing busy with query inventory, can't launch purchase of coins".
     */
    private synchronized void startAsync(String operation)
    {
        if (!mSetupDone)
            throw new IllegalStateException("billing not set up, can't " + operation);
        if (mAsyncOperation != null)
            throw new IllegalStateException("billing busy with " + mAsyncOperation + ", can't " + operation);
        mAsyncOperation = operation;
    }

    private synchronized void endAsync()
    {
        mAsyncOperation = null;
    }

    private static int getResponseCode(Bundle b)
    {
        // A null bundle or a missing RESPONSE_CODE counts as success. A Long value is narrowed to
        // int, so a Long of 1 gives 1.
        Object o = (b == null) ? null : b.get("RESPONSE_CODE");
        if (o == null)
            return BILLING_RESPONSE_RESULT_OK;
        return (o instanceof Long) ? (int) ((Long) o).longValue() : ((Integer) o).intValue();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String payload)
    {
        // Throws here, on the caller's thread, when setup is not done or another operation runs.
        // Nothing else has been changed at that point.
        startAsync("launch purchase of " + sku);
        IabResult failure;
        try
        {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The request code and listener are stored before the screen starts so the later
                // result can be matched. On success the operation stays claimed until
                // handleActivityResult.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The purchase screen answers through act's onActivityResult, which has to hand
                // the result to handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "no buy intent for " + sku);
        }
        catch (IntentSender.SendIntentException e)
        {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "purchase screen could not start: " + e);
        }
        catch (RemoteException e)
        {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "purchase: " + e);
        }
        // Only failures reach this point. The purchase state is cleared and the operation released
        // before the listener is posted with a null purchase.
        mPurchaseListener = null;
        endAsync();
        final IabResult result = failure;
        mMain.post(new Runnable()
        {
            public void run()
            {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * True only for the result of the purchase screen that launchPurchaseFlow started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mPurchaseListener == null || requestCode != mRequestCode)
            return false;

        // The listener is taken and the operation released before the result is examined, so the
        // listener may start the next operation.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        endAsync();

        IabResult result;
        Purchase purchase = null;
        // With no extras, the response defaults to 0, so only the resultCode and data checks below
        // can reject such a result.
        int response = getResponseCode(data == null ? null : data.getExtras());
        // The checks run in this order: cancellation, then a non-OK result or missing intent, then
        // the store's code, then the data. For example, RESULT_OK with RESPONSE_CODE 1 gives
        // IabResult(1, "purchase failed").
        if (resultCode == Activity.RESULT_CANCELED)
        {
            result = new IabResult(IABHELPER_USER_CANCELLED, "purchase cancelled");
        }
        else if (resultCode != Activity.RESULT_OK || data == null)
        {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "unexpected purchase result " + resultCode);
        }
        else if (response != BILLING_RESPONSE_RESULT_OK)
        {
            result = new IabResult(response, "purchase failed");
        }
        else
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "purchase result without data");
            }
            else if (mVerify && !verify(mSignatureBase64, purchaseData, signature))
            {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "purchase signature does not verify");
            }
            else
            {
                try
                {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "purchased");
                }
                catch (JSONException e)
                {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "unreadable purchase data");
                }
            }
        }
        logDebug("purchase: " + result);
        // Unlike the other listeners, this one runs directly on the thread that delivered the
        // activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        // Claimed on the caller's thread so that a busy or unready helper throws there. The worker
        // releases the claim before posting, so the listener can start another operation.
        startAsync("query inventory");
        new Thread(new Runnable()
        {
            public void run()
            {
                final Inventory inventory = new Inventory();
                final IabResult result = queryInventory(inventory, querySkuDetails, moreSkus);
                endAsync();
                mMain.post(new Runnable()
                {
                    public void run()
                    {
                        // The inventory is handed over only on success. Failures give null even
                        // when part of it was filled.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus)
    {
        try
        {
            String packageName = mContext.getPackageName();
            Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "owned purchases could not be read");

            // The data and signature lists are parallel: entry i of one belongs to entry i of the
            // other.
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < dataList.size(); i++)
            {
                // A purchase that fails verification is skipped without failing the whole query.
                if (mVerify && !verify(mSignatureBase64, dataList.get(i), signatureList.get(i)))
                {
                    logDebug("purchase left out, signature does not verify: " + dataList.get(i));
                    continue;
                }
                Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                // The map is keyed by product id, so a later entry for the same product replaces
                // an earlier one.
                inventory.mPurchaseMap.put(purchase.mSku, purchase);
            }

            if (querySkuDetails)
            {
                // The owned product ids come first, then any extra ones not already listed. For
                // example, owned [coins] plus [coins, gems] gives [coins, gems].
                ArrayList<String> skus = new ArrayList<String>(inventory.mPurchaseMap.keySet());
                if (moreSkus != null)
                    for (String sku : moreSkus)
                        if (!skus.contains(sku))
                            skus.add(sku);
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                response = getResponseCode(details);
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return new IabResult(response, "product details could not be read");
                // Only products present in DETAILS_LIST enter mSkuMap. Asking for an id the store
                // does not return leaves getSkuDetails null for it.
                for (String json : details.getStringArrayList("DETAILS_LIST"))
                {
                    SkuDetails d = new SkuDetails(json);
                    inventory.mSkuMap.put(d.getSku(), d);
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "inventory read");
        }
        catch (RemoteException e)
        {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "inventory: " + e);
        }
        catch (JSONException e)
        {
            return new IabResult(IABHELPER_BAD_RESPONSE, "inventory: unreadable store answer");
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        startAsync("consume");
        new Thread(new Runnable()
        {
            public void run()
            {
                IabResult r;
                try
                {
                    // A null purchase never reaches the service. It yields IABHELPER_BAD_RESPONSE,
                    // and the listener still receives the same null purchase.
                    int response = (purchase == null) ? IABHELPER_BAD_RESPONSE
                            : mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                    r = new IabResult(response, purchase == null ? "nothing owned to consume" : "consume of " + purchase.mSku);
                }
                catch (RemoteException e)
                {
                    r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "consume: " + e);
                }
                endAsync();
                final IabResult result = r;
                mMain.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * SHA1withRSA signature of the purchase JSON, checked against the base64 X.509 public key. A
     * key that does not decode verifies nothing.
     */
    static boolean verify(String base64PublicKey, String signedData, String signature)
    {
        try
        {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes checked are the UTF-8 encoding of the purchase JSON exactly as received,
            // which is why Purchase keeps the original string.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // Any failure verifies false, including a null argument, bad base64, or an unknown
            // algorithm.
            return false;
        }
    }
}
