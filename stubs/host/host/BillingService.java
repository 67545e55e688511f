// Stand-in for the Play Store's in-app billing service (host side, test scope). It answers unpaid:
// its catalogue, the purchases owned and whether the purchase screen comes back paid are set only
// by a test's own call (or the launcher's). Purchases are signed with the stand-in's own key.
package host;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends Service
{
    private static final Map<String, String> sCatalogue = new LinkedHashMap<String, String>();
    private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>(); // sku -> json, signature
    private static boolean sPaid;
    private static int sOrders;
    private static KeyPair sKey;

    /** Test's call: the store knows nothing, owns nothing, and its purchase screen is cancelled. */
    public static synchronized void reset()
    {
        sCatalogue.clear();
        sOwned.clear();
        sPaid = false;
    }

    public static synchronized void addProduct(String sku, String price, String title, String description) throws JSONException
    {
        sCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("title", title).put("description", description).toString());
    }

    /** Test's call: an owned purchase, signed by the store; gives its JSON and signature. */
    public static synchronized String[] addOwned(String sku, String payload) throws Exception
    {
        String[] purchase = purchase(sku, payload);
        sOwned.put(sku, purchase);
        return purchase;
    }

    /** Test's call: whether the purchase screen comes back paid. */
    public static synchronized void setPurchaseScreenPaid(boolean paid)
    {
        sPaid = paid;
    }

    static synchronized boolean isPurchaseScreenPaid()
    {
        return sPaid;
    }

    static synchronized String[] purchase(String sku, String payload) throws Exception
    {
        if (sKey == null)
            sKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        sOrders++;
        String json = new JSONObject().put("orderId", "GPA.0000-" + sOrders).put("productId", sku)
                .put("purchaseToken", "token-" + sOrders).put("developerPayload", payload).toString();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(sKey.getPrivate());
        s.update(json.getBytes("UTF-8"));
        return new String[] { json, Base64.encodeToString(s.sign(), Base64.NO_WRAP) };
    }

    public static synchronized void own(String sku, String[] purchase)
    {
        sOwned.put(sku, purchase);
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub()
    {
        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            // Only in-app products are supported: any other type, subscriptions included, answers
            // 3. This differs from the Play Store, which supports subscriptions under this API.
            return "inapp".equals(type) ? 0 : 3;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
        {
            ArrayList<String> details = new ArrayList<String>();
            synchronized (BillingService.class)
            {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
                    if (sCatalogue.containsKey(sku))
                        details.add(sCatalogue.get(sku));
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle b = new Bundle();
            synchronized (BillingService.class)
            {
                if (!sCatalogue.containsKey(sku))
                {
                    b.putInt("RESPONSE_CODE", 4); // item unavailable
                    return b;
                }
                if (sOwned.containsKey(sku))
                {
                    b.putInt("RESPONSE_CODE", 7); // already owned
                    return b;
                }
            }
            Intent screen = new Intent(BillingService.this, PurchaseScreen.class)
                    .putExtra("sku", sku).putExtra("payload", developerPayload);
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        // Type and continuation token are ignored and no continuation token is ever returned, so
        // all owned purchases come in one reply. The Play Store pages long lists instead.
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (BillingService.class)
            {
                for (Map.Entry<String, String[]> e : sOwned.entrySet())
                {
                    skus.add(e.getKey());
                    data.add(e.getValue()[0]);
                    signatures.add(e.getValue()[1]);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            synchronized (BillingService.class)
            {
                for (Map.Entry<String, String[]> e : sOwned.entrySet())
                {
                    if (e.getValue()[0].contains("\"" + purchaseToken + "\""))
                    {
                        sOwned.remove(e.getKey());
                        return 0;
                    }
                }
            }
            return 8; // not owned
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }
}
