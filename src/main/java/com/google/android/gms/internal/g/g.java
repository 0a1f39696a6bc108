package com.google.android.gms.internal.g;

import android.content.ContentResolver;
import android.net.Uri;

public final class g extends e.a_2 {
    private static final Uri a = Uri.parse("content://com.google.settings/partner");

    private static String a(ContentResolver contentResolver, String str) {
        return a(contentResolver, a, str);
    }

    /**
     * Returns the parsed value, or i when the key is absent or not a decimal integer.
     */
    public static int a(ContentResolver contentResolver, String str, int i) {
        String readPartnerString = a(contentResolver, str);
        int result = i;
        if (readPartnerString != null) {
            try {
                result = Integer.parseInt(readPartnerString);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Falls back to str2 only when the lookup returns null.
     */
    public static String a(ContentResolver contentResolver, String str, String str2) {
        String readPartnerString = a(contentResolver, str);
        return readPartnerString != null ? readPartnerString : str2;
    }
}
