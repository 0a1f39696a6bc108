/*
 * Parses one purchase JSON string into its productId, used as the SKU, and its purchaseToken,
 * which IabHelper passes to consumePurchase. A missing field or malformed JSON makes the
 * constructor throw JSONException.
 */
package com.prilania.peppypairs.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app product, read from the store's purchase JSON.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String purchaseJson) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        mSku = json.getString("productId");
        mToken = json.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }
}
