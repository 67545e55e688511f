package com.BelvoNix.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases whose signature was accepted, and the product details that were asked for.
 */
public class Inventory
{
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku)
    {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }
}
