package com.google.android.gms.internal.g;

import android.content.ContentResolver;
import android.net.Uri;

public final class g extends e.a_2 {
    private static final Uri CONTENT_URI = Uri.parse("content://com.google.settings/partner");

    private static String getPartnerString(ContentResolver contentResolver, String key) {
        return a(contentResolver, CONTENT_URI, key);
    }

    /**
     * Returns the parsed value, or defaultValue when the key is absent or not a decimal integer.
     */
    public static int a(ContentResolver contentResolver, String key, int defaultValue) {
        String readPartnerString = getPartnerString(contentResolver, key);
        int result = defaultValue;
        if (readPartnerString != null) {
            try {
                result = Integer.parseInt(readPartnerString);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Falls back to defaultValue only when the lookup returns null.
     */
    public static String a(ContentResolver contentResolver, String key, String defaultValue) {
        String readPartnerString = getPartnerString(contentResolver, key);
        return readPartnerString != null ? readPartnerString : defaultValue;
    }
}
