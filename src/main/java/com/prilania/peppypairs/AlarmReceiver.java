/*
 * Runs when an alarm set by NotificationScheduler fires: takes the alarm intent's extras, marks
 * them as not a push, and hands them to NotificationHandler to show.
 */
package com.prilania.peppypairs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the local notification whose alarm NotificationScheduler set.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        extras.putString(NotificationScheduler.IS_PUSH_EXTRA, "false");
        NotificationHandler.sendNotification(context, extras);
    }
}
