/*
 * Holds the owned purchases keyed by SKU, filled by IabHelper.queryInventory. A second purchase
 * with the same SKU replaces the first, and an unknown SKU gives false or null.
 */
package com.prilania.peppypairs.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases whose signature verified, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
