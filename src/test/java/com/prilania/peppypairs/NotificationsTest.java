/*
 * Drives the app's notification paths under Robolectric and checks what ends up shown. The paths
 * are push intents through the job service and through the wakeful intent service, and local
 * notifications through AlarmManager and AlarmReceiver. The tests also cover cancelling, the
 * one-time hand-out of the notification JSON, badge broadcasts, the manifest permission, message
 * and title fallbacks, and how Bundle values become JSON. Each test first launches
 * NativeActivityExtension and resets the static JSON string. The helpers build a push intent,
 * check the single visible notification and return its tap JSON, and read the last badge
 * broadcast.
 */
package com.prilania.peppypairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.prilania.peppypairshelper.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void launch() {
        Robolectric.buildActivity(NativeActivityExtension.class).setup();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // The static field outlives one test, so each test starts without a JSON left by the one
        // before.
        NotificationHandler.NotificationJsonString = null;
    }

    private static Intent push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when the last key has no value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one notification shown, checked for title and text; returns the JSON its tap carries. */
    private JSONObject shown(String title, String text) throws Exception {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be visible, so tests that show a second one cancel the
        // first before calling this.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(title, shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
        assertEquals(text, shadowOf(n).getBigText());
        assertEquals(R.mipmap.foxiconwhite, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals(nm.getNotificationChannels().get(0).getId(), n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NativeActivityExtension.class.getName(), tap.getComponent().getClassName());
        return new JSONObject(tap.getStringExtra("starting_notification"));
    }

    /** The badge count of the last badge broadcast, or null when none was sent. */
    private Integer badge() {
        Integer count = null;
        // Every badge broadcast is checked for the package and class, and the last one's count
        // wins; for example, broadcasts of 3 then 0 give 0.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getStringExtra("badge_count_package_name"));
                assertEquals(NativeActivityExtension.class.getName(), sent.getStringExtra("badge_count_class_name"));
                count = sent.getIntExtra("badge_count", -2);
            }
        }
        return count;
    }

    @Test
    public void pushGoesThroughTheJobService() throws Exception {
        Intent intent = push("title", "T", "message", "M", "badge", "3");
        // The receiver only enqueues work; idle runs the broadcast so that the job exists before
        // it is read.
        app.sendBroadcast(intent);
        idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(1000, job.getId());
        assertEquals(GCMJobIntentService.class.getName(), job.getService().getClassName());

        // Robolectric records the job but doesn't run it, so the test calls onHandleWork itself
        // with the same intent.
        Robolectric.buildService(GCMJobIntentService.class).create().get().onHandleWork(intent);
        JSONObject json = shown("T", "M");
        assertEquals("true", json.getString("isPush"));
        // The badge extra arrives as the string "3" but must be stored in the JSON as the number 3
        // and broadcast with count 3.
        assertEquals(3, json.get("badge"));
        assertEquals(Integer.valueOf(3), badge());
    }

    @Test
    public void pushGoesThroughTheIntentServiceAndReleasesTheWakeLock() throws Exception {
        // startWakefulService acquires a wake lock and starts the service with an intent that
        // identifies the lock.
        WakefulBroadcastReceiver.startWakefulService(app, push("title", "T", "message", "M", "badge", "3")
                .setClassName(app, GCMIntentService.class.getName()));
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // onHandleIntent is given the started intent, so the service can release that same lock
        // when done.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(started);
        assertEquals("true", shown("T", "M").getString("isPush"));
        assertEquals(Integer.valueOf(3), badge());
        // The lock must be released once handling ends; a path that skips the release leaves it
        // held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void scheduledNotificationShowsWhenItsAlarmFires() throws Exception {
        long t = System.currentTimeMillis() + 60_000;
        NotificationScheduler.scheduleNotification("Title".getBytes(), "Body".getBytes(), t);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must be a plain RTC one set for exactly t, not a wake-up alarm.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(t, alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        // Firing only queues the broadcast; idle lets AlarmReceiver run and post the notification.
        idle();
        JSONObject json = shown("Title", "Body");
        assertEquals("false", json.getString("isPush"));
        // The JSON's fireDate is the Date.toString form of the scheduled time.
        assertEquals(new Date(t).toString(), json.getString("fireDate"));
        // Local notifications send no badge broadcast.
        assertNull(badge());
    }

    @Test
    public void cancelRemovesThePendingAlarm() {
        long t = System.currentTimeMillis() + 60_000;
        NotificationScheduler.scheduleNotification("Title".getBytes(), "Body".getBytes(), t);
        // Cancelling with the same title, body and time must find and remove the alarm set just
        // before.
        NotificationScheduler.cancelPendingNotification("Title".getBytes(), "Body".getBytes(), t);
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void notificationJsonIsHandedOutOnceAndOpensTheActivity() throws Exception {
        // Before any notification tap has opened the activity, there is no starting notification.
        assertNull(NotificationHandler.getStartingNotification());
        NotificationHandler.sendNotification(app, push("title", "T", "message", "M").getExtras());
        String json = NotificationHandler.getNotificationJsonString();
        assertEquals("M", new JSONObject(json).getString("message"));
        assertNull(NotificationHandler.getNotificationJsonString());

        Notification first = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        // Opening the activity with the tap intent makes its starting_notification extra the
        // starting notification.
        Robolectric.buildActivity(NativeActivityExtension.class, tap).setup();
        assertEquals(json, NotificationHandler.getStartingNotification());

        nm.cancelAll();
        NotificationHandler.sendNotification(app, push("title", "T", "message", "Second").getExtras());
        assertEquals("Second", shown("T", "Second").getString("message"));
        // The earlier notification's tap intent still holds the first JSON, so a later
        // notification must not overwrite its pending intent's extras.
        assertEquals(json, shadowOf(first.contentIntent).getSavedIntent().getStringExtra("starting_notification"));
    }

    @Test
    public void cancelShownNotificationsLeavesNoneShown() {
        NotificationHandler.sendNotification(app, push("title", "T", "message", "M").getExtras());
        NotificationHandler.cancelShownNotifications();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void clearBadgeCountSendsZero() {
        NotificationHandler.clearBadgeCount();
        assertEquals(Integer.valueOf(0), badge());
    }

    @Test
    public void manifestDeclaresAndUsesThePushPermission() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The C2D_MESSAGE permission must be the first one the manifest declares and must also be
        // among those it requests.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }

    @Test
    public void titleAndMessageFallBackAndAnEmptyMessageShowsNothing() throws Exception {
        // An empty message shows no notification at all.
        NotificationHandler.sendNotification(app, push("message", "").getExtras());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        NotificationHandler.sendNotification(app, push("body", "B").getExtras());
        // With only body given, the title falls back to the app_name string and body becomes the
        // message, leaving no body key in the JSON.
        JSONObject json = shown(app.getString(R.string.app_name), "B");
        assertEquals("B", json.getString("message"));
        assertFalse(json.has("body"));

        nm.cancelAll();
        NotificationHandler.sendNotification(app, push("title", "T", "default", "D").getExtras());
        assertFalse(shown("T", "D").has("default"));
    }

    @Test
    public void jsonWrapsArraysCollectionsMapsAndDropsUnsupportedTypes() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putIntArray("array", new int[]{1, 2});
        bundle.putStringArrayList("list", new ArrayList<>(Arrays.asList("x", "y")));
        bundle.putSerializable("map", new HashMap<>(Collections.singletonMap("k", "v")));
        bundle.putString("null", null);
        bundle.putParcelable("unsupported", new Intent());
        JSONObject json = new JSONObject(NotificationHandler.getNotificationJson(bundle));
        assertEquals("[1,2]", json.getJSONArray("array").toString());
        assertEquals(new JSONArray(Arrays.asList("x", "y")).toString(), json.getJSONArray("list").toString());
        assertEquals("v", json.getJSONObject("map").getString("k"));
        // A null string value becomes JSONObject.NULL rather than being dropped.
        assertEquals(JSONObject.NULL, json.get("null"));
        // The Parcelable is left out instead of failing the whole conversion.
        assertFalse(json.has("unsupported"));
    }
}
