/*
 * Consumes owned in-app purchases for a list of product IDs through one shared IabHelper.
 * clearPurchases creates sHelper and starts its setup on first use, then continues in the setup
 * callback. Later calls go straight to internalClearPurchases, which queries the inventory,
 * collects the purchases owned for the listed IDs and requests their consumption.
 * sConsumeMultiFinishedListener then logs one line per purchase with its result.
 */
package com.prilania.peppypairs;

import android.util.Log;

import com.prilania.peppypairs.util.IabException;
import com.prilania.peppypairs.util.IabHelper;
import com.prilania.peppypairs.util.IabResult;
import com.prilania.peppypairs.util.Inventory;
import com.prilania.peppypairs.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PurchaseHelper {
    public static final String IAB_TAG = "IAB3";
    /**
     * Created by clearPurchases and set back to null when setup fails, so the next call retries
     * setup; otherwise it is reused by later calls.
     */
    static IabHelper sHelper;
    static IabHelper.OnConsumeMultiFinishedListener sConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // Purchases and results are paired by index, so results must have at least as many
            // entries as purchases.
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                IabResult iabResult = results.get(i);
                if (!iabResult.isSuccess()) {
                    Log.e(PurchaseHelper.IAB_TAG, "Purchase " + purchase.getSku() + " couldn't be cleared due to: " + iabResult.toString());
                } else {
                    Log.e(PurchaseHelper.IAB_TAG, "Purchase " + purchase.getSku() + " cleared.");
                }
            }
        }
    };

    protected static void clearPurchases(String base64PubKey, final String[] productIds) {
        Log.i(IAB_TAG, "Try to clear purchases for : " + Arrays.toString(productIds));
        // sHelper becomes non-null before setup finishes, so a call made while setup is pending
        // goes straight to internalClearPurchases.
        if (sHelper == null) {
            Log.i(IAB_TAG, "No IabHelper found. Initializing.");
            // base64PubKey is used only here; later calls ignore the key they pass.
            sHelper = new IabHelper(UnityPlayer.currentActivity.getApplicationContext(), base64PubKey);
            sHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.e(PurchaseHelper.IAB_TAG, "IabHelper couldn't be initialized due to: " + result);
                        try {
                            PurchaseHelper.sHelper.dispose();
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e(PurchaseHelper.IAB_TAG, "Disposing IabHelper failed due to: " + e.toString());
                        }
                        PurchaseHelper.sHelper = null;
                        return;
                    }
                    Log.i(PurchaseHelper.IAB_TAG, "IabHelper initialized. Continue clearing.");
                    PurchaseHelper.internalClearPurchases(productIds);
                }
            });
            return;
        }
        internalClearPurchases(productIds);
    }

    /**
     * sHelper must be set up before this runs. If the inventory query throws or returns null, the
     * call logs and consumes nothing.
     */
    static void internalClearPurchases(String[] productIds) {
        Inventory inventory = null;
        try {
            inventory = sHelper.queryInventory();
        } catch (IabException e) {
            Log.e(IAB_TAG, "Querying inventory failed due to: " + e.toString());
        }
        if (inventory == null) {
            Log.i(IAB_TAG, "Stopped to clear purchases. No inventory found.");
            return;
        }
        List<Purchase> purchasesToClear = new ArrayList<>();
        // IDs with no owned purchase are skipped, and a repeated ID adds the same purchase twice.
        for (String productId : productIds) {
            if (inventory.hasPurchase(productId)) {
                purchasesToClear.add(inventory.getPurchase(productId));
            }
        }
        if (!purchasesToClear.isEmpty()) {
            try {
                // The result for each purchase goes to sConsumeMultiFinishedListener; the log
                // below only means the request was made.
                sHelper.consumeAsync(purchasesToClear, sConsumeMultiFinishedListener);
                Log.i(IAB_TAG, "Finished clearing purchases.");
                return;
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(IAB_TAG, "Failed to clear purchases due to: " + e.toString());
                return;
            }
        }
        Log.i(IAB_TAG, "No clearing of purchases needed. No purchases found.");
    }
}
