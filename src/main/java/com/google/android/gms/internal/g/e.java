/*
 * Reads string settings by name from a content provider and caches the answers per URI. a_2.a gets
 * or creates the URI's holder under the class lock and answers from the holder's map when the key
 * is there. Otherwise it queries the value column of the row whose name matches and caches the
 * result. A new holder gets a content observer on its URI. When holder.c is found set, the map is
 * cleared and holder.b is replaced, so answers from queries begun before that are not stored.
 */
package com.google.android.gms.internal.g;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;

public final class e {

    public static class a_2 implements BaseColumns {
        private static HashMap<Uri, h> holders = new HashMap<>();

        private static h getHolder(ContentResolver resolver, Uri uri) {
            h holder = holders.get(uri);
            if (holder == null) {
                holder = new h();
                holders.put(uri, holder);
                resolver.registerContentObserver(uri, true, new f(null, holder));
            } else if (holder.c.getAndSet(false)) {
                synchronized (holder) {
                    holder.a.clear();
                    holder.b = new Object();
                }
            }
            return holder;
        }

        protected static String a(ContentResolver contentResolver, Uri uri, String str) {
            h holder;
            synchronized (a_2.class) {
                holder = getHolder(contentResolver, uri);
            }
            Object obj;
            synchronized (holder) {
                obj = holder.b;
                // containsKey is used rather than a null check, so a cached null (no matching row)
                // is returned without querying again.
                if (holder.a.containsKey(str)) {
                    return holder.a.get(str);
                }
            }
            String string = null;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, new String[]{"value"}, "name=?", new String[]{str}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    putIfCurrent(holder, obj, str, null);
                    return null;
                }
                string = cursor.getString(0);
                putIfCurrent(holder, obj, str, string);
                return string;
            } catch (SQLException e) {
                Log.e("GoogleSettings", "Can't get key " + str + " from " + uri, e);
                return string;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Stores the value only if the cache was not reset since the lookup started.
        private static void putIfCurrent(h holder, Object obj, String str, String str2) {
            synchronized (holder) {
                if (obj == holder.b) {
                    holder.a.put(str, str2);
                }
            }
        }
    }
}
