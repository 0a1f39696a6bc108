/*
 * Checks what AdIdFetcher hands the engine, read back from log lines tagged Unity that start with
 * Tracking.PassGoogleAdId(. Repeated fetches must pass the same stored id, and a fetch must pass
 * an empty argument when ad tracking is limited.
 */
package com.prilania.peppypairs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdIdFetcherTest {
    private static final String SENT = "Tracking.PassGoogleAdId(";

    @Before
    public void launch() {
        Robolectric.buildActivity(NativeActivityExtension.class).setup();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AdvertisingIdClient.PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void engineGetsTheSameIdEachTime() throws Exception {
        AdIdFetcher.fetchAdIdAsync();
        String first = Logs.await("Unity", SENT);
        assertEquals(SENT + preferences().getString("id", null) + ")", first);
        // Clearing the log makes the second await see only the line from the second fetch.
        ShadowLog.clear();
        AdIdFetcher.fetchAdIdAsync();
        assertEquals(first, Logs.await("Unity", SENT));
    }

    @Test
    public void engineGetsNothingWhenTrackingIsLimited() throws Exception {
        // commit writes synchronously, so the flag is stored before the fetch reads it.
        preferences().edit().putBoolean("limit_ad_tracking", true).commit();
        AdIdFetcher.fetchAdIdAsync();
        assertEquals(SENT + ")", Logs.await("Unity", SENT));
    }
}
