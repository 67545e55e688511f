/*
 * Parses one product-details JSON into its id, price, title and description.
 */
package com.BelvoNix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the store says of a product. The engine reads it through these getters.
 */
public class SkuDetails
{
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        // Only productId is required. A missing price, title or description becomes optString's
        // default, and the object is still built.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString()
    {
        return "SkuDetails " + mSku + " " + mPrice + " " + mTitle;
    }
}
