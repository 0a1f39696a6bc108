/*
 * Turns push data bundles into system notifications and keeps the latest one as JSON.
 * sendNotification fills in a title and message, serializes the whole bundle with
 * getNotificationJson and wrap, stores the string in NotificationJsonString, and puts it on a tap
 * intent for NativeActivityExtension under NOTIFICATION_EXTRA. getNotificationJsonString hands the
 * stored string out once, and getStartingNotification reads that extra from the current Unity
 * activity's intent. Badge counts go out as a broadcast naming the app's launcher activity.
 */
package com.prilania.peppypairs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.prilania.peppypairshelper.R;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationHandler {
    /**
     * Written by sendNotification and cleared when read by getNotificationJsonString; a newer
     * notification overwrites an unread one.
     */
    protected static String NotificationJsonString;
    public static final String TAG = "NotificationHandler";
    protected static final String BADGE_COUNT_EXTRA = "badge_count";
    protected static final String BADGE_COUNT_PACKAGE_NAME_EXTRA = "badge_count_package_name";
    protected static final String BADGE_COUNT_CLASS_NAME_EXTRA = "badge_count_class_name";
    protected static final String BADGE_COUNT_INTENT = "android.intent.action.BADGE_COUNT_UPDATE";
    protected static final String NOTIFICATION_EXTRA = "starting_notification";

    private NotificationHandler() {
    }

    /**
     * Read-once: a second call returns null until another notification is sent.
     */
    protected static String getNotificationJsonString() {
        String str = NotificationJsonString;
        NotificationJsonString = null;
        return str;
    }

    /**
     * Returns null when there is no Unity activity yet, or when its intent lacks the extra that
     * sendNotification's tap intent carries.
     */
    protected static String getStartingNotification() {
        if (UnityPlayer.currentActivity != null) {
            Intent intent = UnityPlayer.currentActivity.getIntent();
            if (intent != null && intent.hasExtra(NOTIFICATION_EXTRA)) {
                return intent.getStringExtra(NOTIFICATION_EXTRA);
            }
            return null;
        }
        return null;
    }

    /**
     * Does nothing when the resolved title or message is empty, for example a bundle with no
     * message, body or default key. Both helpers rewrite the bundle before it is serialized, so a
     * shown notification's JSON has title and message keys.
     */
    protected static void sendNotification(Context context, Bundle bundle) {
        String correctTitle = getCorrectTitle(bundle, context);
        String correctMessage = getCorrectMessage(bundle);
        if (!TextUtils.isEmpty(correctTitle) && !TextUtils.isEmpty(correctMessage)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationJsonString = getNotificationJson(bundle);
            Intent intent = new Intent(context, NativeActivityExtension.class);
            intent.putExtra(NOTIFICATION_EXTRA, NotificationJsonString);
            // PendingIntent matching ignores extras. A request code per notification keeps each tap's
            // JSON, and FLAG_UPDATE_CURRENT replaces the extras if that code is still in use.
            PendingIntent contentIntent = PendingIntent.getActivity(context, getLocalNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists does no harm, so this runs for every
                    // notification.
                    notificationManager.createNotificationChannel(new NotificationChannel("mahjongcitytours_01", "Mahjong City Tours", NotificationManager.IMPORTANCE_DEFAULT));
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                Log.e(TAG, Log.getStackTraceString(ex));
            }
            // This channel ID must match the one created above for the notification to appear on O
            // and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mahjongcitytours_01");
            // BigTextStyle shows the full message when expanded; setContentText gives the single
            // collapsed line.
            builder.setSmallIcon(R.mipmap.foxiconwhite).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.foxicon)).setContentTitle(correctTitle).setCategory(NotificationCompat.CATEGORY_PROMO).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setStyle(new NotificationCompat.BigTextStyle().bigText(correctMessage)).setContentText(correctMessage).setDefaults(7);
            builder.setContentIntent(contentIntent);
            // The ID is a new time-based value, so later pushes normally add notifications instead
            // of replacing earlier ones.
            notificationManager.notify(getLocalNotificationId(), builder.build());
            // The GCM services store badge as an int. getInt gives 0 when the key is absent or
            // holds another type. -1, the value NotificationScheduler attaches, skips the badge
            // broadcast.
            int badgeCount = bundle.getInt("badge", 0);
            if (badgeCount != -1) {
                setBadgeCount(context, badgeCount);
            }
        }
    }

    /**
     * Cancels all notifications this app has posted. UnityPlayer.currentActivity must be set, here
     * and in clearBadgeCount.
     */
    protected static void cancelShownNotifications() {
        ((NotificationManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    protected static void clearBadgeCount() {
        setBadgeCount(UnityPlayer.currentActivity.getApplicationContext(), 0);
    }

    /**
     * Falls back to the app_name string resource, looked up by name at runtime, and writes it into
     * the bundle so the JSON carries the shown title. If no such resource exists, getIdentifier
     * returns 0 and getString throws.
     */
    static String getCorrectTitle(Bundle bundle, Context context) {
        String string;
        if (bundle.containsKey("title")) {
            string = bundle.getString("title");
        } else {
            int identifier = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
            string = context.getResources().getString(identifier);
            bundle.putString("title", string);
        }
        return string;
    }

    /**
     * Order of preference is message, then body, then default. A body or default value is moved
     * under message so the JSON has one key for it. With none of the three it returns "", which
     * makes sendNotification skip the notification.
     */
    static String getCorrectMessage(Bundle bundle) {
        String string;
        if (bundle.containsKey("message")) {
            string = bundle.getString("message");
        } else if (bundle.containsKey("body")) {
            string = bundle.getString("body");
            bundle.remove("body");
            bundle.putString("message", string);
        } else if (bundle.containsKey("default")) {
            string = bundle.getString("default");
            bundle.remove("default");
            bundle.putString("message", string);
        } else {
            string = "";
        }
        return string;
    }

    /**
     * Keeps the last nine digits of the epoch-millisecond time so the value fits in an int:
     * 1234567890123 keeps "567890123". Nine digits stay below Integer.MAX_VALUE, and values repeat
     * every 10^9 ms, about 11.6 days. Leading zeros are dropped when parsed.
     */
    static int getLocalNotificationId() {
        String timeString = String.valueOf(new Date().getTime());
        return Integer.valueOf(timeString.substring(Math.max(0, timeString.length() - 9)));
    }

    /**
     * Sends nothing when no launcher activity of this package is found. A count of 0 clears the
     * badge, which is how clearBadgeCount uses it.
     */
    static void setBadgeCount(Context context, int badgeCount) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName != null) {
            Intent intent = new Intent(BADGE_COUNT_INTENT);
            intent.putExtra(BADGE_COUNT_EXTRA, badgeCount);
            intent.putExtra(BADGE_COUNT_PACKAGE_NAME_EXTRA, context.getPackageName());
            intent.putExtra(BADGE_COUNT_CLASS_NAME_EXTRA, launcherClassName);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Scans all MAIN/LAUNCHER activities on the device and returns the class name of the first one
     * whose package matches this app, ignoring case, or null if none does.
     */
    static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Each key is converted on its own, so a value that makes put throw is logged and skipped
     * while the rest are kept.
     */
    static String getNotificationJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String str : bundle.keySet()) {
            try {
                // When wrap returns null, JSONObject.put removes the key, so such values are left
                // out of the JSON.
                json.put(str, wrap(bundle.get(str)));
            } catch (JSONException e) {
                Log.e(TAG, "getNotificationJSON:JSONException", e);
            }
        }
        return json.toString();
    }

    /**
     * null becomes JSONObject.NULL. Collections, arrays and maps are converted to JSON containers,
     * and boxed primitives and strings are kept. Other java.* objects become their toString, and
     * anything else, or any failure during conversion, gives null.
     */
    static Object wrap(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        // JSONArray, JSONObject and JSONObject.NULL skip conversion and are returned by the final
        // line.
        if (!(obj instanceof JSONArray) && !(obj instanceof JSONObject) && !obj.equals(JSONObject.NULL)) {
            try {
                if (obj instanceof Collection) {
                    return new JSONArray((Collection) obj);
                }
                if (obj.getClass().isArray()) {
                    return toJSONArray(obj);
                }
                if (obj instanceof Map) {
                    return new JSONObject((Map<?, ?>) obj);
                }
                if ((obj instanceof Boolean) || (obj instanceof Byte) || (obj instanceof Character) || (obj instanceof Double) || (obj instanceof Float) || (obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Short) || (obj instanceof String)) {
                    return obj;
                }
                if (obj.getClass().getPackage().getName().startsWith("java.")) {
                    return obj.toString();
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return obj;
    }

    /**
     * Reads elements through reflection, so primitive arrays such as int[] work as well as object
     * arrays. Each element goes through wrap, so nested arrays are converted recursively.
     */
    static JSONArray toJSONArray(Object obj) throws JSONException {
        JSONArray array = new JSONArray();
        if (!obj.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + obj.getClass());
        }
        int length = Array.getLength(obj);
        for (int i = 0; i < length; i++) {
            array.put(wrap(Array.get(obj, i)));
        }
        return array;
    }
}
