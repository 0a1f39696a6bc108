/*
 * Exercises two helpers under Robolectric. The first test uses the settings lookups g.a against a
 * registered partner-settings provider: it writes rows, reads them back with defaults, then
 * rewrites one to check that the lookup doesn't keep returning the older value. The second test
 * drives a binder proxy built on a_2 against an in-process Echo binder, sending calls with codes
 * 1, 2 and 3 and checking the reply, the rethrown exception and one-way delivery.
 */
package com.google.android.gms.internal.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gsf.PartnerSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesCallsTest {
    private static final String TOKEN = "com.example.IEcho";

    private static void put(ContentResolver resolver, String name, String value) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("value", value);
        resolver.insert(Uri.parse("content://com.google.settings/partner"), row);
    }

    @Test
    public void partnerSettingsAreReadCachedAndRefreshedOnChange() {
        // The provider must be registered under the authority that put writes to before any insert
        // or lookup.
        Robolectric.buildContentProvider(PartnerSettingsProvider.class).create("com.google.settings");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        put(resolver, "k", "v1");
        put(resolver, "n", "12");
        put(resolver, "bad", "x");
        assertEquals("v1", g.a(resolver, "k", "dflt"));
        assertEquals("dflt", g.a(resolver, "absent", "dflt"));
        assertEquals(12, g.a(resolver, "n", 7));
        assertEquals(7, g.a(resolver, "absent", 7));
        // "x" doesn't parse as a number, so the int lookup is expected to give its default 7, just
        // as for an absent key.
        assertEquals(7, g.a(resolver, "bad", 7));

        put(resolver, "k", "v2");
        // The rewrite changes the provider's data, and the lookup must now see v2 rather than the
        // v1 read earlier.
        assertEquals("v2", g.a(resolver, "k", "dflt"));
    }

    /** Answers code 1 with its argument and "!", code 2 with an exception, and keeps one-way calls. */
    private static final class Echo extends Binder {
        String oneWay;
        /**
         * Stays -1 until a call with an unhandled code arrives, so the test can tell that one
         * reached the binder.
         */
        int oneWayFlags = -1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Rejects a parcel whose header lacks TOKEN, so each call also proves that the proxy
            // wrote the token first.
            data.enforceInterface(TOKEN);
            if (code == 1) {
                reply.writeNoException();
                reply.writeString(data.readString() + "!");
            } else if (code == 2) {
                reply.writeException(new IllegalStateException("refused"));
            } else {
                oneWay = data.readString();
                oneWayFlags = flags;
            }
            return true;
        }
    }

    private static final class Proxy extends a_2 {
        Proxy(IBinder binder) {
            super(binder, TOKEN);
        }

        Parcel request(String argument) {
            Parcel data = a();
            data.writeString(argument);
            return data;
        }
    }

    @Test
    public void binderCallsCarryTheTokenAndRethrowTheReplysException() throws RemoteException {
        Echo echo = new Echo();
        Proxy proxy = new Proxy(echo);
        Parcel reply = proxy.a(1, proxy.request("hi"));
        assertEquals("hi!", reply.readString());
        reply.recycle();

        // Code 2 replies with an exception, and the test expects both b and a to rethrow it on the
        // caller's side.
        assertThrows(IllegalStateException.class, () -> proxy.b(2, proxy.request("x")));
        assertThrows(IllegalStateException.class, () -> proxy.a(2, proxy.request("x")));

        proxy.c(3, proxy.request("one-way"));
        assertEquals("one-way", echo.oneWay);
        // The binder saw the call flagged FLAG_ONEWAY.
        assertEquals(IBinder.FLAG_ONEWAY, echo.oneWayFlags);
    }
}
