/*
 * Schedules and cancels local notifications through AlarmManager. Title and message arrive as raw
 * bytes and are decoded with the platform default charset. getNotificationPendingIntent builds a
 * broadcast to AlarmReceiver that carries them, a badge of -1 and the fire time as text.
 * Cancelling works only when the same title, message and fireDate are passed, because that
 * rebuilds an equal intent.
 */
package com.prilania.peppypairs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

public final class NotificationScheduler {
    protected static final String TITLE_EXTRA = "title";
    protected static final String MESSAGE_EXTRA = "message";
    protected static final String BADGE_EXTRA = "badge";
    protected static final String IS_PUSH_EXTRA = "isPush";
    protected static final String FIRE_DATE_EXTRA = "fireDate";

    private NotificationScheduler() {
    }

    /**
     * AlarmManager.RTC: fireDate is wall-clock epoch milliseconds, and the alarm does
     * not wake the device. From API 19 set() may be deferred, so setExact is used there.
     */
    protected static void scheduleNotification(byte[] rawTitle, byte[] rawMessage, long fireDate) {
        PendingIntent pendingIntent = getNotificationPendingIntent(rawTitle, rawMessage, fireDate);
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, fireDate, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, fireDate, pendingIntent);
        }
    }

    protected static void cancelPendingNotification(byte[] rawTitle, byte[] rawMessage, long fireDate) {
        PendingIntent pendingIntent = getNotificationPendingIntent(rawTitle, rawMessage, fireDate);
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    static PendingIntent getNotificationPendingIntent(byte[] rawTitle, byte[] rawMessage, long fireDate) {
        String title = new String(rawTitle);
        String message = new String(rawMessage);
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setData(Uri.parse("custom://" + ((title.hashCode() + message.hashCode()) - 1 + fireDate)));
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(MESSAGE_EXTRA, message);
        // -1 is the value sendNotification treats as no badge update.
        intent.putExtra(BADGE_EXTRA, -1);
        intent.putExtra(FIRE_DATE_EXTRA, new Date(fireDate).toString());
        // With flags 0, an existing equal PendingIntent is returned and keeps its earlier extras.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
