/*
 * Wraps the store's in-app billing binder service for one-time products. startSetup binds and
 * reports through its listener whether billing is supported; queryInventory and consumeAsync both
 * go through mService, so they only have a service to call after a successful setup.
 * queryInventory pages through owned purchases and keeps only those whose signature verifies
 * against the base64 public key given to the constructor. consumeAsync consumes a list on a
 * background thread and reports back on the main thread. mAsyncInProgress, guarded by the object's
 * lock, allows one consume batch at a time and blocks dispose while it runs.
 */
package com.prilania.peppypairs.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3, type "inapp"): setup, the owned purchases
 * whose signature verifies against the app's public key, and consuming them.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes mark failures found by the helper itself, set apart from the response codes
     * the store returns.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Null until onServiceConnected gives a binder, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; both of them, and the check in dispose,
     * read it under this object's lock.
     */
    private boolean mAsyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the store's billing service; the listener hears whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection callbacks arrive on the main thread. If the service disconnects and
        // connects again, onServiceConnected runs again and the listener hears a second result.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
                    return;
                }
                try {
                    // Any response other than 0 is passed on with its code and reported as
                    // unsupported; for example, 3 gives an IabResult whose isSuccess is false.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The package is set because the platform refuses to bind a service from an implicit
        // intent.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding fails no callback will come, so the listener is answered here. The
        // connection is dropped so that dispose has nothing to unbind.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * The owned in-app purchases, following the continuation token; a purchase whose signature
     * doesn't verify is left out.
     */
    public Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        String continuationToken = null;
        try {
            // The first page is asked for with a null token; each later page passes the token that
            // the previous page returned.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(new IabResult(response, "Error querying owned items."));
                }
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists run in parallel: signature i belongs to purchase JSON i.
                for (int i = 0; i < data.size(); i++) {
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        // A verified JSON string without productId or purchaseToken makes Purchase
                        // throw, which ends the whole query with IABHELPER_BAD_RESPONSE rather
                        // than skipping that item.
                        inventory.addPurchase(new Purchase(data.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification failed, purchase left out: " + data.get(i));
                    }
                }
                // A null or empty token means the last page was read; for example, one page of
                // three purchases with no token ends after one pass.
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying owned items."));
        } catch (JSONException e) {
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase JSON: " + e.getMessage()));
        }
        return inventory;
    }

    /**
     * Consumes each purchase off the main thread, then hands the listener one result per purchase,
     * in order, on the main thread.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is taken before the thread starts, so a second call made while a batch runs
        // throws at once in the caller's thread.
        flagStartAsync();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // consume turns each failure into a result instead of throwing, so one failed
                // purchase doesn't stop the rest, and results stays index-aligned with purchases.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                // The flag is cleared before the callback is posted, so the listener may start
                // another consume or call dispose.
                flagEndAsync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * Refuses while a consume batch runs. Otherwise it unbinds if setup bound a connection and
     * clears both fields, so a second call only clears them again.
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose while a consume is in progress.");
            }
        }
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    private IabResult consume(Purchase purchase) {
        try {
            // The store consumes by purchase token; the SKU only goes into the message.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku());
        }
    }

    private boolean verifyPurchase(String purchaseJson, String signature) {
        try {
            // The key is decoded and parsed on each call. A malformed key throws here, so every
            // purchase fails verification and is left out.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            // An invalid base64 signature makes Base64.decode throw IllegalArgumentException,
            // which is caught below as a failed check.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private synchronized void flagStartAsync() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't consume while another consume is in progress.");
        }
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }
}
