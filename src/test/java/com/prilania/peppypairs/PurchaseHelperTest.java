/*
 * Runs PurchaseHelper.clearPurchases against an in-process billing service that bindService hands
 * to IabHelper, with purchases signed by a key pair made here. The tests check that an owned,
 * validly signed purchase among the given ids is consumed while other owned items stay. They also
 * check that nothing is cleared when there are no purchases or the signature is bad, and that a
 * failed setup is retried on the next call. Results are read from log lines tagged IAB_TAG and
 * from the SKUs the service still owns.
 */
package com.prilania.peppypairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    /**
     * One key pair serves the whole class; PUBLIC_KEY is its X.509 encoding in base64, the form
     * IabHelper parses.
     */
    private static final KeyPair KEYS = keyPair();
    private static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);

    private final StoreBillingService store = new StoreBillingService();

    @Before
    public void launch() {
        Robolectric.buildActivity(NativeActivityExtension.class).setup();
        // The static helper outlives one test, so each test starts from a fresh setup.
        PurchaseHelper.sHelper = null;
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the store to bindService, as the store app would. */
    private void storeIsThere() {
        // Registers the service for the exact intent that IabHelper.startSetup binds with; without
        // this, setup fails.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /** Gives the store a purchase of sku signed with key. */
    private void owns(String sku, PrivateKey key) throws Exception {
        // The JSON carries the two fields Purchase reads and is signed over its UTF-8 bytes with
        // SHA1withRSA, as IabHelper verifies.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes("UTF-8"));
        store.addPurchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private List<String> owned() {
        return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    @Test
    public void ownedSignedPurchaseAmongTheIdsIsConsumed() throws Exception {
        storeIsThere();
        owns("a", KEYS.getPrivate());
        owns("b", KEYS.getPrivate());
        // a is owned and asked for, b is owned but not asked for, and c is asked for but not
        // owned, so only a may be consumed.
        PurchaseHelper.clearPurchases(PUBLIC_KEY, new String[]{"a", "c"});
        Logs.await(PurchaseHelper.IAB_TAG, "Purchase a cleared.");
        assertEquals(Collections.singletonList("b"), owned());
    }

    @Test
    public void unpaidStoreHasNothingToClear() throws Exception {
        storeIsThere();
        PurchaseHelper.clearPurchases(PUBLIC_KEY, new String[]{"a"});
        Logs.await(PurchaseHelper.IAB_TAG, "No clearing of purchases needed");
    }

    @Test
    public void purchaseWithABadSignatureIsNotConsumed() throws Exception {
        storeIsThere();
        // Signed with a fresh key, so verification against PUBLIC_KEY fails and a never enters the
        // inventory.
        owns("a", keyPair().getPrivate());
        PurchaseHelper.clearPurchases(PUBLIC_KEY, new String[]{"a"});
        Logs.await(PurchaseHelper.IAB_TAG, "No clearing of purchases needed");
        assertEquals(Collections.singletonList("a"), owned());
    }

    @Test
    public void failedSetupDropsTheHelperAndTheNextCallRetries() throws Exception {
        PurchaseHelper.clearPurchases(PUBLIC_KEY, new String[]{"a"});
        shadowOf(Looper.getMainLooper()).idle();
        // With no service registered, setup fails and the helper is dropped.
        assertNull(PurchaseHelper.sHelper);

        storeIsThere();
        owns("a", KEYS.getPrivate());
        PurchaseHelper.clearPurchases(PUBLIC_KEY, new String[]{"a"});
        Logs.await(PurchaseHelper.IAB_TAG, "Purchase a cleared.");
        assertEquals(Collections.emptyList(), owned());
    }
}
