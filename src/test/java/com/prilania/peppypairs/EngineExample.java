/*
 * Walks through what the engine would do on start: launch the activity, schedule a notification a
 * minute ahead, fire its alarm, read the notification JSON and fetch the ad id. It prints each
 * result instead of asserting.
 */
package com.prilania.peppypairs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start, with this class doing the engine's part: run with mvn -B test -Dtest=EngineExample.
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(NativeActivityExtension.class).setup();
        System.out.println("started: " + UnityPlayer.currentActivity.getClass().getName());

        NotificationScheduler.scheduleNotification("Title".getBytes(), "Body".getBytes(), System.currentTimeMillis() + 60_000);
        ShadowAlarmManager alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Running the main looper lets the alarm's broadcast reach its receiver before the JSON is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getNotificationJsonString(): " + NotificationHandler.getNotificationJsonString());

        AdIdFetcher.fetchAdIdAsync();
        // The fetch answers on another thread; await polls the log until a line starting with
        // Tracking. appears.
        System.out.println("the engine got: " + Logs.await("Unity", "Tracking."));
    }
}
