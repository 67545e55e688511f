/*
 * Parses one purchase JSON, keeping the raw string and signature beside the parsed fields.
 * IabHelper reads mSku for inventory keys and mToken for consumption.
 */
package com.BelvoNix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase
{
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    final String mSku;
    final String mToken;

    public Purchase(String originalJson, String signature) throws JSONException
    {
        JSONObject o = new JSONObject(originalJson);
        mOriginalJson = originalJson;
        mSignature = signature;
        mOrderId = o.optString("orderId", null);
        // productId is required: getString throws JSONException when it is absent. orderId falls
        // back to null, and the token falls back to the optString default.
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }
}
